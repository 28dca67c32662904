/*
 * Checks rule testing on HTML that is passed in rather than fetched, and the paging of a crawl.
 * start brings the program up, empties the site, rule and rule version tables, and makes a
 * RulesServiceImpl. Each test adds a site through RulesServiceTest.site and adds its rules with
 * the static rule helper, which PluginRuntimeTest also uses.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.bean.CrawlRecord;
import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Trying a site's rules on HTML that is passed in (RulesServiceImpl).
 */
public class RuleTestOnHtmlTest {

    /**
     * One element for each search mode in the tests: the h1 for XPath, the price span and the more
     * link for CSS, and the code text for the regex.
     */
    static final String PAGE = "<html><head><title>T</title></head><body>"
            + "<h1>Hello</h1><span class=\"price\">12.50</span>"
            + "<a class=\"more\" href=\"/item/5\">more</a>"
            + "<p>order code=4711 today</p></body></html>";

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private RulesServiceImpl rules;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DataRulesVerTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        rules = new RulesServiceImpl(context);
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    /** A rule of the site's current version: mode, expression and property. */
    static RulesTableParams rule(Long siteId, String name, String mode, String expression, String property) {
        RulesTableParams params = new RulesTableParams();
        params.setSiteId(siteId);
        params.setName(name);
        params.setLabelType("1");
        params.setSearchMode(mode);
        params.setSelectExpress(expression);
        params.setSelectType(property);
        return params;
    }

    @Test
    public void summaryListsRecordsTotalPagesAndNextUrl() {
        Long siteId = RulesServiceTest.site(context, "shop");
        rules.addRulesTable(rule(siteId, "title", "xpath", "//h1", null));
        rules.addRulesTable(rule(siteId, "price", "css", "span.price", "innerTEXT"));
        RulesTableParams link = rule(siteId, "link", "css", "a.more/@href", null);
        link.setIsAbsolute("true");
        rules.addRulesTable(link);
        rules.addRulesTable(rule(siteId, "code", "regex", "code=(\\d+)", null));
        RulesTableParams year = rule(siteId, "year", null, null, null);
        // These are template rules: the year comes from the system time and the UUID is a
        // 36-character value. The UUID is checked by pattern because it changes on each run.
        year.setField37("${SYSTEM-TIME(yyyy)}");
        rules.addRulesTable(year);
        RulesTableParams uuid = rule(siteId, "uuid", null, null, null);
        uuid.setField37("${UUID}");
        rules.addRulesTable(uuid);
        // The test expects the page number to move by 2: the test URL p=1 gives a next page of
        // p=3.
        rules.saveNextLinkVariables(siteId, null, "http://shop.example/list?p=${page(1,2)}", "", "");

        String summary = rules.getTestResultSummary(siteId, null, "http://shop.example/list?p=1", PAGE, null);

        assertTrue(summary, summary.contains("Next page URL: http://shop.example/list?p=3"));
        assertTrue(summary, summary.contains("Total records: 1"));
        assertTrue(summary, summary.contains("Data:[title>Hello]"));
        assertTrue(summary, summary.contains("Data:[price>12.50]"));
        assertTrue(summary, summary.contains("Data:[link>http://shop.example/item/5]"));
        assertTrue(summary, summary.contains("Data:[code>4711]"));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        assertTrue(summary, summary.contains("Data:[year>" + now.get(Calendar.YEAR) + "]"));
        assertTrue(summary, summary.matches("(?s).*Data:\\[uuid>[0-9a-f-]{36}\\].*"));
        assertTrue(summary, summary.contains("End of page 1"));
        assertTrue(summary, summary.contains("Content-Length"));
        // The summary reports response headers such as Content-Length but not the page's markup.
        assertFalse(summary, summary.contains("<h1>"));
    }

    @Test
    public void thirdPageGivesPageSeven() {
        Long siteId = RulesServiceTest.site(context, "paged");
        rules.addRulesTable(rule(siteId, "title", "xpath", "//h1", null));
        rules.saveNextLinkVariables(siteId, null, "http://shop.example/list?p=${page(1,2)}", "", "");
        CrawlResult crawl = context.getCrawlRunner().buildCrawl(context.getSiteDao().findById(siteId));
        // Starting from a page count of 2, one more paged step over the URL p=5 should give a
        // count of 3 and the next URL p=7.
        crawl.setPageCount(2);
        TaskConfig page = new TaskConfig();
        // The page content is carried in the TaskConfig's name, the same field a fetch returns it
        // in.
        page.setName(PAGE);
        List<List<CrawlRecord>> records = new ArrayList<List<CrawlRecord>>();

        RuleCrawler.crawlPaged(crawl.getPages().get(0), records, crawl, page, 0, "http://shop.example/list?p=5", 0, false);

        assertEquals(3, crawl.getPageCount());
        assertEquals("http://shop.example/list?p=7", crawl.getUrl());
        assertEquals("Hello", records.get(0).get(0).getValue());
    }

    @Test
    public void rulesMatchingNothingGiveTheRawContent() {
        Long siteId = RulesServiceTest.site(context, "empty");
        rules.addRulesTable(rule(siteId, "missing", "xpath", "//table", null));
        // The HTML is passed with no URL and no next-link variables. No rule matches, so the
        // content shows the raw page, no next URL and a total of 0.
        TestResult result = rules.runRulesTest(siteId, null, null, PAGE, null);
        assertTrue(result.getContent(), result.getContent().contains(PAGE));
        assertTrue(result.getContent().contains("Next page URL: (no match)"));
        assertEquals(0, result.getTotalCount());
        // a page that cannot be fetched: the report shows the error
        String failed = rules.getTestResultSummary(siteId, null, "http://127.0.0.1:1/page", null, null);
        assertTrue(failed, failed.contains("java.net.ConnectException"));
    }
}
