/*
 * Runs site tests and next-URL tests against a JDK HttpServer on a free local port. It serves an
 * article over 25 linked pages and a ten-item list. Article requests are counted, so tests can
 * check how many pages a run fetched. Each test wipes sites, rules and rule versions, builds sites
 * through the rules service and stops the server afterwards.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.bean.DataBean;
import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The site test and the next URL test on pages from a local server
 * (RulesServiceImpl.runSiteTest, getNextUrlTestSummary, Crawler.crawl).
 */
public class SiteTestTest {

    private final AppStartupListener listener = new AppStartupListener();
    /**
     * Counts /article requests only; /list is not counted.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private ServiceContext context;
    private RulesServiceImpl rules;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DataRulesVerTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        rules = new RulesServiceImpl(context);
        // Port 0 lets the system pick a free port; base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // an article over 25 pages: /article?p=1 .. 25, each linking to the next
        server.createContext("/article", exchange -> {
            requests.incrementAndGet();
            // The query is "p=N", so substring(2) leaves the page number.
            int page = Integer.parseInt(exchange.getRequestURI().getQuery().substring(2));
            // Page 25 has no next link, which ends the chain there.
            String next = page < 25 ? "<a class=\"next\" href=\"/article?p=" + (page + 1) + "\">next</a>" : "";
            send(exchange, "<html><body><h1>Title " + page + "</h1><div class=\"text\">part" + page + "</div>" + next
                    + "</body></html>");
        });
        // a list of ten items
        server.createContext("/list", exchange -> {
            StringBuilder html = new StringBuilder("<html><body><ul>");
            for (int i = 1; i <= 10; i++) {
                html.append("<li class=\"item\">Item ").append(i).append("</li>");
            }
            send(exchange, html.append("</ul><a class=\"next\" href=\"/list?p=2\">2</a></body></html>").toString());
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, String html) throws java.io.IOException {
        HttpFetchTest.answer(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    /** A site reading the article: the title (latest kept), the text (joined with spaces), the next link. */
    private Long articleSite(boolean reversed) {
        // Three rules read the title, the text and the next link; the next rule is then registered
        // as the site's next-link rule.
        Long siteId = RulesServiceTest.site(context, "article");
        RulesTableParams title = RuleTestOnHtmlTest.rule(siteId, "title", "xpath", "//h1", null);
        title.setField25("C2");
        rules.addRulesTable(title);
        RulesTableParams text = RuleTestOnHtmlTest.rule(siteId, "text", "css", "div.text", "innerTEXT");
        text.setField25("C1 C2");
        rules.addRulesTable(text);
        Long next = rules.addRulesTable(RuleTestOnHtmlTest.rule(siteId, "next", "css", "a.next", null));
        rules.applyNextLinkRules(siteId, null, new Long[] { next }, "article");
        if (reversed) {
            addVariable(siteId, "SYS_VAR_REVERSED", "true");
        }
        return siteId;
    }

    /**
     * A rule of label type "2" with a default value; the tests use such rules, named SYS_VAR_...,
     * as site variables.
     */
    private void addVariable(Long siteId, String name, String value) {
        RulesTableParams variable = new RulesTableParams();
        variable.setSiteId(siteId);
        variable.setName(name);
        variable.setLabelType("2");
        variable.setDefaultValue(value);
        rules.addRulesTable(variable);
    }

    /**
     * Name to value for the first record; a later bean with the same name overwrites an earlier
     * one.
     */
    private static Map<String, String> values(TestResult result) {
        Map<String, String> values = new HashMap<String, String>();
        for (DataBean bean : result.getResultList().get(0)) {
            values.put(bean.getName(), bean.getValue());
        }
        return values;
    }

    /**
     * Joins "partN" in the given direction: parts(1, 3) is "part1 part2 part3", parts(25, 5)
     * counts down from part25 to part5.
     */
    private static String parts(int from, int to) {
        List<String> parts = new ArrayList<String>();
        for (int i = from; from <= to ? i <= to : i >= to; i += from <= to ? 1 : -1) {
            parts.add("part" + i);
        }
        return String.join(" ", parts);
    }

    @Test
    public void pagingIsFollowedUpToTwentyPagesAndMerged() {
        // From p=1 the run fetches 21 pages, the start plus 20 followed links, and merges them
        // into one record: title "Title 21", text part1 to part21, next URL p=22 not fetched.
        Long siteId = articleSite(false);
        // a limit above the one merged record cuts nothing
        addVariable(siteId, "SYS_VAR_RESULTLIMIT", "5");
        TestResult result = rules.runSiteTest(siteId, base + "/article?p=1");

        assertEquals(21, requests.get());
        assertEquals(21, result.getTotalCount());
        assertEquals(1, result.getResultList().size());
        assertEquals("Title 21", values(result).get("title"));
        assertEquals(parts(1, 21), values(result).get("text"));
        assertEquals(base + "/article?p=22", result.getNextUrl());
        assertTrue(result.getContent().contains("title>Title 21"));
        assertTrue(result.getOutput().contains("21 records"));
        assertFalse(result.isStopped());
    }

    @Test
    public void pagePlaceholderWithAnEndFollowsThePagesUpToIt() {
        // The placeholder alone drives paging here: pages 1 to 3 are fetched and the titles are
        // joined with line breaks.
        Long siteId = RulesServiceTest.site(context, "numbered");
        rules.addRulesTable(RuleTestOnHtmlTest.rule(siteId, "title", "xpath", "//h1", null));
        addVariable(siteId, "SYS_VAR_NEXTLINKEXPRESS", base + "/article?p=${page(1,1,3)}");
        TestResult result = rules.runSiteTest(siteId, base + "/article?p=1");
        assertEquals(3, requests.get());
        assertEquals("Title 1\nTitle 2\nTitle 3", values(result).get("title"));
    }

    @Test
    public void failedRunShowsNoOutputOfTheRunBefore() {
        Long siteId = articleSite(false);
        // p=25 has no next link, so one record; /missing has no handler, so the server answers
        // with an error, and the output must not keep the "1 records" of the run before.
        assertTrue(rules.runSiteTest(siteId, base + "/article?p=25").getOutput().contains("1 records"));
        assertEquals("", rules.runSiteTest(siteId, base + "/missing").getOutput());
    }

    @Test
    public void reversedOrder() {
        // From p=5 pages 5 to 25 are fetched (21); with reversed order the text runs from part25
        // down to part5 and the kept title is the start page's.
        Long siteId = articleSite(true);
        TestResult result = rules.runSiteTest(siteId, base + "/article?p=5");
        assertEquals(21, result.getTotalCount());
        assertEquals(parts(25, 5), values(result).get("text"));
        assertEquals("Title 5", values(result).get("title"));
    }

    @Test
    public void resultLimit() throws Exception {
        // Ten items with a limit of 3: the total counts all ten, the results keep the first three.
        Long siteId = RulesServiceTest.site(context, "list");
        RulesTableParams item = RuleTestOnHtmlTest.rule(siteId, "item", "css", "li.item", "innerTEXT");
        item.setField42("true");
        rules.addRulesTable(item);
        addVariable(siteId, "SYS_VAR_RESULTLIMIT", "3");
        CrawlResult crawl = context.getCrawlRunner().buildCrawl(context.getSiteDao().findById(siteId));
        TestResult result = new TestResult();
        // Registered before calling the crawler directly, outside runSiteTest.
        ProcessorRegistry.getInstance().register(new CookieJar());

        new Crawler(context).crawl(crawl, base + "/list", null, result);

        assertEquals(10, result.getTotalCount());
        assertEquals(3, result.getResultList().size());
        assertEquals("Item 3", result.getResultList().get(2).get(0).getValue());
        // The result type carries the crawled URL.
        assertEquals(base + "/list", result.getType());
    }

    @Test
    public void nextUrlTestAndUnknownSite() {
        Long siteId = articleSite(false);
        // The next-URL test fetches only the given page (one request) and ends its summary with
        // the next link found there.
        String summary = rules.getNextUrlTestSummary(siteId, null, base + "/article?p=3", null);
        assertTrue(summary, summary.endsWith("Next page URL: " + base + "/article?p=4"));
        assertTrue(summary, summary.contains("<h1>Title 3</h1>"));
        assertEquals(1, requests.get());

        // An id past the sites added gives "Site not found" from both calls.
        assertEquals("Site not found", rules.getNextUrlTestSummary(siteId + 100, null, base + "/article?p=3", null));
        assertEquals("Site not found", rules.runSiteTest(siteId + 100, base + "/article?p=3").getContent());
    }
}
