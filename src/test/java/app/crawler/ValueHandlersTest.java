/*
 * Runs each value handler by giving a CrawlRecord a value and handler numbers in its args, passing
 * it through TemplateTagProcessor.processTag, and checking the value left on the record. Before
 * each test the app is started through AppStartupListener with a test servlet context, and the
 * ServiceContext is read from the ServiceRegistry. After each test the app is shut down. A test
 * that changes a setting puts it back in a finally block. The nested page test also serves a page
 * from a local HTTP server and stores rules through RulesServiceImpl.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.bean.CrawlRecord;
import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.evsaro.crawler.bean.DataBean;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The value handlers, reached by the numbers in a record's args through
 * TemplateTagProcessor and the QueueRegistry.
 */
public class ValueHandlersTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test starts and stops its
     * own listener.
     */
    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        // Read only after contextInitialized has run, because every test takes its queue registry,
        // settings and server config from this context.
        context = ServiceRegistry.getInstance().getServiceContext();
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * The varargs become the record's args, the numbers that pick handlers: the tests use "10" tag
     * strip, "7" length, "2" regex extract, "1" regex item, "13" template, "15" field rules.
     */
    private CrawlRecord record(String value, String... handlers) {
        CrawlRecord record = new CrawlRecord();
        record.setName("field");
        record.setValue(value);
        record.setArgs(handlers);
        return record;
    }

    /**
     * processTag gets empty nested-row and parameter collections; the tests mostly check the
     * record itself, which the handlers change in place.
     */
    private List<CrawlRecord> run(CrawlRecord record) {
        List<CrawlRecord> processed = new ArrayList<CrawlRecord>();
        new TemplateTagProcessor(context).processTag(record, processed, new ArrayList<List<CrawlRecord>>(),
                new HashMap<String, String>());
        return processed;
    }

    @Test
    public void registryOrder() {
        // Checks the concrete class behind each registry getter, so a change to how the registry
        // is filled shows up here first.
        QueueRegistry registry = context.getQueueRegistry();
        assertTrue(registry.getNestedPageHandler() instanceof NestedPageCrawler);
        assertTrue(registry.getRegexItemHandler() instanceof RegexItemProcessor);
        assertTrue(registry.getRegexExtractHandler() instanceof RegexExtractProcessor);
        assertTrue(registry.getValueTemplateHandler() instanceof ThisPlaceholderProcessor);
        assertTrue(registry.getLengthFilter() instanceof LengthFilter);
        assertTrue(registry.getTagStripHandler() instanceof HtmlTagStripper);
        assertTrue(registry.getTemplateHandler() instanceof TemplateResolver);
    }

    @Test
    public void tagStripping() {
        CrawlRecord record = record("<div><a href=\"x\">Go</a>&nbsp;<script>var a = 1;</script>\r\nend</div>", "10");
        // Traced: "a" drops the anchor tags but keeps "Go", "<script>+" drops the script with its
        // body, "nbsp" and "enter" drop the entity and CRLF, "div" drops the div tags, leaving
        // "Goend".
        record.setAfterPipes(new String[] { "a", "<script>+", "nbsp", "enter", "div" });
        run(record);
        assertEquals("Goend", record.getValue());

        CrawlRecord blocks = record("a<div>x<div>y</div>z</div>b<DIV>c</DIV>d", "10");
        // A trailing "+" removes whole blocks with their content, nested ones and upper-case "DIV"
        // included, so only "a", "b" and "d" remain.
        blocks.setAfterPipes(new String[] { "div+" });
        run(blocks);
        assertEquals("abd", blocks.getValue());

        // a short tag name strips that tag alone, not the longer tags it begins
        CrawlRecord shortName = record("<b>x</b><br><blockquote>q</blockquote>", "10");
        shortName.setAfterPipes(new String[] { "b" });
        run(shortName);
        assertEquals("x<br><blockquote>q</blockquote>", shortName.getValue());
        CrawlRecord shortBlock = record("a<br>b<blockquote>q</blockquote><b>x</b>c", "10");
        // "b+" removes "<b>x</b>" with its text but leaves "<br>" and the blockquote untouched.
        shortBlock.setAfterPipes(new String[] { "b+" });
        run(shortBlock);
        assertEquals("a<br>b<blockquote>q</blockquote>c", shortBlock.getValue());
    }

    @Test
    public void lengthFilter() {
        CrawlRecord longEnough = record("abcdef", "7");
        // ">3" keeps a value longer than three characters; "abcdef" (6) passes.
        longEnough.setCondition(">3");
        run(longEnough);
        assertEquals("abcdef", longEnough.getValue());

        CrawlRecord tooShort = record("ab", "7");
        tooShort.setCondition(">3");
        run(tooShort);
        // A value that fails the condition becomes the empty string, not null.
        assertEquals("", tooShort.getValue());

        CrawlRecord tooLong = record("abcdef", "7");
        tooLong.setCondition("<3");
        run(tooLong);
        assertEquals("", tooLong.getValue());
    }

    @Test
    public void regexExtract() {
        CrawlRecord all = record("id=1 id=2\nid=3", "2");
        all.setRegex("id=(\\d+)");
        run(all);
        // Every match's first group is joined with CRLF, and matches on both sides of the newline
        // are found.
        assertEquals("1\r\n2\r\n3", all.getValue());

        CrawlRecord first = record("id=1 id=2", "2");
        first.setRegex("id=(\\d+)");
        first.setFirstMatchOnly(true);
        run(first);
        assertEquals("1", first.getValue());

        CrawlRecord none = record("nothing", "2");
        none.setRegex("id=(\\d+)");
        run(none);
        // No match gives the empty string.
        assertEquals("", none.getValue());
    }

    @Test
    public void regexItemLookup() {
        CrawlRecord template = record("", "1");
        template.setUrl("http://shop.example/list?id=5&cat=7");
        // The keyword's query names are filled from the URL's query, giving id=5 and cat=7.
        template.setKeyword("item?id=id&cat=cat");
        template.setRegex("=(\\w+)");
        template.setSuffix("true");
        template.setEnabled(true);
        run(template);
        assertEquals("item?id=5&cat=7", template.getValue());

        CrawlRecord name = record("", "1");
        name.setUrl("http://shop.example/list?id=5&page=3");
        // Without a regex a single name returns just that parameter's value from the URL, here 3.
        name.setKeyword("page");
        name.setSuffix("true");
        name.setEnabled(true);
        run(name);
        assertEquals("3", name.getValue());
    }

    @Test
    public void templatesThisAndChains() {
        CrawlRecord uuid = record(null, "13");
        uuid.setTemplate("${UUID}");
        run(uuid);
        assertTrue(uuid.getValue().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));

        // The current time zone setting is saved so the finally block can restore it for later
        // tests.
        String zone = context.getSettingsStore().getProperty("system.property.timezone");
        context.getSettingsStore().put("system.property.timezone", "GMT+05:30");
        try {
            CrawlRecord time = record(null, "13");
            time.setTemplate("${SYSTEM-TIME(Z)}");
            run(time);
            // Pattern Z under GMT+05:30 formats as "+0530", so the result is fixed whatever the
            // clock reads.
            assertEquals("+0530", time.getValue());
        } finally {
            context.getSettingsStore().put("system.property.timezone", zone);
        }

        CrawlRecord kept = record("given", "13");
        kept.setTemplate("${UUID}");
        run(kept);
        // A record that already has a value keeps it; the template does not replace it.
        assertEquals("given", kept.getValue());

        CrawlRecord wrapped = record("  x  ", "11", "3");
        wrapped.setValueTemplate("[${this}]");
        run(wrapped);
        // With args "11" and "3", the surrounding spaces are gone and the value is put into the
        // "[${this}]" template.
        assertEquals("[x]", wrapped.getValue());
    }

    @Test
    public void compareDate() {
        CrawlRecord old = record("2012-02-23 15:22", "15");
        old.setFieldRules("compareDate(sysDate.add(dd-2), this)");
        run(old);
        // A 2012 date is older than two days before now, so this order of arguments clears the
        // value to null and the swapped order below keeps it.
        assertNull(old.getValue());

        CrawlRecord recent = record("2012-02-23 15:22", "15");
        recent.setFieldRules("compareDate(this, sysDate.add(dd-2))");
        run(recent);
        assertEquals("2012-02-23 15:22", recent.getValue());

        CrawlRecord upper = record("abc", "15");
        upper.setFieldRules("upper(this)");
        run(upper);
        assertEquals("ABC", upper.getValue());
    }

    @Test
    public void nestedPageRecordsAreAdded() throws Exception {
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DataRulesVerTable.class }) {
            // The tables are emptied so only the sites and rules added below are found.
            context.getServerConfig().deleteAll(table, null);
        }
        // Port 0 lets the system pick a free loopback port; the base URL reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/detail", exchange -> HttpFetchTest.answer(exchange, 200, "text/html; charset=UTF-8",
                "<html><body><p class=\"text\">Sub page text</p><p class=\"text\">more</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8)));
        server.start();
        try {
            RulesServiceImpl rules = new RulesServiceImpl(context);
            Long child = RulesServiceTest.site(context, "child");
            // "p.text[1]" picks the first of the two paragraphs, so "Sub page text" is expected,
            // not "more".
            rules.addRulesTable(RuleTestOnHtmlTest.rule(child, "text", "css", "p.text[1]", "innerTEXT"));
            Long parent = RulesServiceTest.site(context, "parent");
            rules.addRulesTable(RuleTestOnHtmlTest.rule(parent, "title", "xpath", "//h1", null));
            RulesTableParams detail = RuleTestOnHtmlTest.rule(parent, "detail", "css", "a/@href", null);
            // The nested rule links to the child site, so its href "/detail" is resolved against
            // the base URL, fetched and parsed with the child's rules.
            detail.setIsNested("true");
            detail.setNestedSiteId(child);
            rules.addRulesTable(detail);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            TestResult result = rules.runRulesTest(parent, null, base + "/list",
                    "<html><body><h1>List</h1><a href=\"/detail\">d</a></body></html>", null);

            // Only the first result row is read.
            List<DataBean> beans = result.getResultList().get(0);
            Map<String, String> values = new HashMap<String, String>();
            for (DataBean bean : beans) {
                values.put(bean.getName(), bean.getValue());
            }
            assertEquals("List", values.get("title"));
            assertEquals("Sub page text", values.get("text"));
            // Two beans, title and text: the nested link does not add a value of its own.
            assertEquals(2, beans.size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
