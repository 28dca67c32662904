/*
 * Exercises rule editing, JSON import and export, next-link variables and the rule upload servlet
 * on a running program. start brings the program up, empties the site, rule and rule version
 * tables, and adds one site named "rules" whose version id the tests use to look rows up. The
 * static site and params helpers are shared with the other test classes, which build their sites
 * the same way. stop shuts the program down after each test.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rule editing, import and export (RulesServiceImpl) and the rule upload servlet, on the running
 * program.
 */
public class RulesServiceTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private RulesServiceImpl rules;
    private Long siteId;
    private Long versionId;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DataRulesVerTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        rules = new RulesServiceImpl(context);
        siteId = site(context, "rules");
        // Adding a site also creates its rules version, which the test reads back here.
        versionId = context.getVersionDao().findBySiteId(siteId).getId();
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    /** A site added as the program adds one, with its rules version. */
    static Long site(ServiceContext context, String name) {
        return site(context, name, "http://localhost/", null);
    }

    /** The same, with its URL and start pages (null: its URL). */
    static Long site(ServiceContext context, String name, String url, String startPage) {
        SiteInfo site = new SiteInfo();
        site.setName(name);
        site.setUrl(url);
        site.setStartPage(startPage);
        return new SiteServiceImpl(context).addSite(site);
    }

    /**
     * Builds a plain XPath rule of label type "1" that selects the h1.
     */
    static RulesTableParams params(Long siteId, String name) {
        RulesTableParams params = new RulesTableParams();
        params.setSiteId(siteId);
        params.setName(name);
        params.setLabelType("1");
        params.setSearchMode("xpath");
        params.setSelectExpress("//h1");
        return params;
    }

    /**
     * Returns null once the row is deleted, which addUpdateDelete relies on.
     */
    private Crawler_DataRulesTable row(Long id) {
        return context.getRulesDao().findTableById(id);
    }

    @Test
    public void addUpdateDelete() {
        Long id = rules.addRulesTable(params(siteId, "title"));
        Crawler_DataRulesTable added = row(id);
        // A new rule gets index 1000 and is filed under the site's current version, though the
        // params name only the site.
        assertEquals(Integer.valueOf(1000), added.getIndex());
        assertEquals(versionId, added.getRulesVerId());
        assertEquals(siteId, added.getSiteId());

        // The index is set directly in the table; the update below carries no index, and the row
        // must keep 7.
        context.getRulesDao().updateFields(siteId, versionId, id, "index", "7");
        RulesTableParams changed = params(siteId, "heading");
        changed.setId(id);
        changed.setRulesVerId(versionId);
        assertTrue(rules.updateRulesTable(changed));
        assertEquals("heading", row(id).getName());
        assertEquals(Integer.valueOf(7), row(id).getIndex());
        assertEquals(siteId, row(id).getSiteId());

        Long other = rules.addRulesTable(params(site(context, "other"), "title"));
        // The id list mixes this site's row with another site's row; only this site's row is
        // deleted.
        assertTrue(rules.deleteRulesTables(siteId, null, new Long[] { id, other }));
        assertNull(row(id));
        assertNotNull(row(other));
    }

    @Test
    public void importRulesJson() {
        Long otherSite = site(context, "other");
        // The JSON has four rows: a next-link variable whose default is this site's id, one nested
        // rule pointing at this site and one at another, and a title carrying a foreign id.
        String json = "[{\"name\":\"SYS_VAR_NEXTLINKMATCHRULES\",\"labelType\":\"2\",\"defaultValue\":\"" + siteId + "\"},"
                + "{\"name\":\"detail\",\"isNested\":\"true\",\"nestedSiteId\":" + siteId + "},"
                + "{\"name\":\"more\",\"isNested\":\"true\",\"nestedSiteId\":" + otherSite + "},"
                + "{\"id\":999999,\"name\":\"title\",\"labelType\":\"1\",\"selectExpress\":\"//h1\"}]";
        assertTrue(rules.importRulesJson(siteId, null, json));
        Crawler_DataRulesTable variable = context.getRulesDao().findTable(versionId, "SYS_VAR_NEXTLINKMATCHRULES", "2");
        // The import drops references to the importing site itself: the variable's default and the
        // self-nested rule's site both come back null, while the other site's id is kept.
        assertNull(variable.getDefaultValue());
        assertNull(context.getRulesDao().findTable(versionId, "detail", "1").getNestedSiteId());
        assertEquals(otherSite, context.getRulesDao().findTable(versionId, "more", "1").getNestedSiteId());
        Crawler_DataRulesTable title = context.getRulesDao().findTable(versionId, "title", "1");
        // The foreign id 999999 is not reused; the row gets a new id and this site's id.
        assertFalse(Long.valueOf(999999).equals(title.getId()));
        assertEquals(siteId, title.getSiteId());
        assertNotNull(context.getSiteDao().findById(siteId).getUpdateTime());

        // a second import matches rows on version, name and type and updates them
        assertTrue(rules.importRulesJson(siteId, versionId, "[{\"name\":\"title\",\"selectExpress\":\"//h2\"}]"));
        // There are still four rows. The title entry, given without a label type, matched the
        // existing label type "1" title, and only its expression changed.
        assertEquals(4, context.getRulesDao().listTables(versionId).size());
        assertEquals(title.getId(), context.getRulesDao().findTable(versionId, "title", "1").getId());
        assertEquals("//h2", context.getRulesDao().findTable(versionId, "title", "1").getSelectExpress());
    }

    @Test
    public void importXpathRulesAndNextLinkVariables() {
        Long old = rules.addRulesTable(params(siteId, "old"));
        Long kept = rules.addRulesTable(params(siteId, "kept"));
        // The kept rule is matched by its id, given here as a string. old is left out of the JSON,
        // price is new, and the label type "2" entry named page stands for the next-link
        // expression.
        String json = "[{\"id\":\"" + kept + "\",\"name\":\"renamed\",\"selectExpress\":\"//p\",\"selectType\":\"innerTEXT\"},"
                + "{\"name\":\"price\",\"selectExpress\":\"//b\"},{\"name\":\"page\",\"labelType\":\"2\"}]";
        assertTrue(rules.importXpathRules(siteId, null, json));
        // Rows left out of an XPath import are deleted, and new rows get the rules type "xpath".
        assertNull(row(old));
        assertEquals("renamed", row(kept).getName());
        assertEquals("//p", row(kept).getSelectExpress());
        assertEquals("xpath", context.getRulesDao().findTable(versionId, "price", "1").getRulesType());
        // The page entry becomes SYS_VAR_NEXTLINKEXPRESS with the default "${page}".
        assertEquals("${page}", context.getRulesDao().findTable(versionId, "SYS_VAR_NEXTLINKEXPRESS", "2").getDefaultValue());

        // Saving the variables again overwrites the expression and stores "5" in
        // SYS_VAR_NEXTPAGEMAXTIMES's labelCombination. It also gives SYS_VAR_NEXTLINKMATCHRULES
        // the index Integer.MAX_VALUE.
        assertTrue(rules.saveNextLinkVariables(siteId, versionId, "http://h/?p=${page(1,1)}", "5", "9"));
        assertEquals("http://h/?p=${page(1,1)}",
                context.getRulesDao().findTable(versionId, "SYS_VAR_NEXTLINKEXPRESS", "2").getDefaultValue());
        assertEquals("5", context.getRulesDao().findTable(versionId, "SYS_VAR_NEXTPAGEMAXTIMES", "2").getLabelCombination());
        assertEquals(Integer.valueOf(Integer.MAX_VALUE),
                context.getRulesDao().findTable(versionId, "SYS_VAR_NEXTLINKMATCHRULES", "2").getIndex());
        // The count checks that saving did not add a second SYS_VAR_NEXTPAGEMAXTIMES row.
        assertEquals(1, context.getServerConfig().count(Crawler_DataRulesTable.class,
                "rulesVerId == :p0 && name == :p1", versionId, "SYS_VAR_NEXTPAGEMAXTIMES"));
    }

    /** Rules exported from another site carry its row ids: they update this site's rows of the same name. */
    @Test
    public void importXpathRulesOfAnotherSite() {
        Long mine = rules.addRulesTable(params(siteId, "title"));
        Long other = site(context, "other");
        Long theirs = rules.addRulesTable(params(other, "title"));
        // The other site's export is applied to this site with //h2 in place of //h1.
        assertTrue(rules.importXpathRules(siteId, null, rules.exportRulesAsJson(other, null).replace("//h1", "//h2")));
        assertEquals("//h2", row(mine).getSelectExpress());
        // The other site's own row is left as it was.
        assertEquals("//h1", row(theirs).getSelectExpress());
    }

    /** Imported XPath rules, a new one and a renamed one, give their values in a site test and a scheduled crawl. */
    @Test
    public void importedXpathRulesExtract() throws Exception {
        // Serves one fixed page for every path on a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> HttpFetchTest.answer(exchange, 200, "text/html",
                "<html><body><h1>Alpha page</h1><p class='info'><em>A-7</em></p></body></html>".getBytes("UTF-8")));
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Long site = site(context, "imported", url, null);
            Long version = context.getVersionDao().findBySiteId(site).getId();
            // The first import creates "old". The second adds heading and, through old's id, turns
            // old into code with a new expression.
            assertTrue(rules.importXpathRules(site, null, "[{\"name\":\"old\",\"selectExpress\":\"//p\"}]"));
            Long old = context.getRulesDao().findTable(version, "old", "1").getId();
            assertTrue(rules.importXpathRules(site, null, "[{\"name\":\"heading\",\"selectExpress\":\"//h1\"},"
                    + "{\"id\":\"" + old + "\",\"name\":\"code\",\"selectExpress\":\"//p[@class='info']/em\"}]"));
            // The site test fetches the URL and prints each value as name>value.
            String output = rules.runSiteTest(site, url).getContent();
            assertTrue(output, output.contains("heading>Alpha page") && output.contains("code>A-7"));

            // The test waits for the crawl's single data row, since the handler's work may still
            // be running when it returns.
            context.getConfigBundle().getCrawlHandler().handle(CrawlPipelineTest.event(site));
            SiteServiceTest.await(() -> context.getServerConfig().count(Crawler_CrawlDataTable.class, "siteId == :p0", site) == 1);
            String data = context.getServerConfig().query(Crawler_CrawlDataTable.class, "siteId == :p0", site).get(0).getData().getValue();
            assertTrue(data, data.contains("\"value\":\"Alpha page\"") && data.contains("\"value\":\"A-7\""));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void exportApplyNextLinkAndUpdateFields() {
        Long title = rules.addRulesTable(params(siteId, "title"));
        Long link = rules.addRulesTable(params(siteId, "next"));
        String json = rules.exportRulesAsJson(siteId, null);
        // The export parses back into table rows, in the order the rules were added.
        List<Crawler_DataRulesTable> exported = new TypeToken<List<Crawler_DataRulesTable>>() {}.fromJson(json);
        assertEquals(2, exported.size());
        assertEquals("title", exported.get(0).getName());
        // The export with a null version and the text export with the explicit version give the
        // same string.
        assertEquals(json, rules.exportRulesAsText(siteId, versionId));

        // Only the listed rule is marked: field22 gets its name and field43 gets the pattern,
        // while title keeps a null field22.
        assertTrue(rules.applyNextLinkRules(siteId, versionId, new Long[] { link }, "page=\\d+"));
        assertEquals("next", row(link).getField22());
        assertEquals("page=\\d+", row(link).getField43());
        assertNull(row(title).getField22());

        // A field named by its property is set. An unknown field name, or a row id that does not
        // exist, gives false.
        assertTrue(rules.updateRuleFields(siteId, versionId, title, "field23", "<h1>"));
        assertEquals("<h1>", row(title).getField23());
        assertFalse(rules.updateRuleFields(siteId, versionId, title, "noSuchField", "x"));
        assertFalse(rules.updateRuleFields(siteId, versionId, title + 1000, "name", "x"));
    }

    @Test
    public void crawlRuleServlet() throws Exception {
        // The servlet must be registered in web.xml under this class name.
        assertTrue(new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/web.xml")))
                .contains("<servlet-class>app.crawler.CrawlRuleServlet</servlet-class>"));
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("webCrawlerId", "1");
        parameters.put("siteId", String.valueOf(siteId));
        parameters.put("rulesVerId", String.valueOf(versionId));
        parameters.put("rulesJson", "[{\"name\":\"title\",\"labelType\":\"1\",\"selectExpress\":\"//h1\"}]");
        // Posting rules JSON with the site and version saves the rule and answers "success.";
        // without rulesJson the servlet answers "failure.".
        assertEquals("success.", post(parameters));
        assertEquals("//h1", context.getRulesDao().findTable(versionId, "title", "1").getSelectExpress());

        parameters.remove("rulesJson");
        assertEquals("failure.", post(parameters));
    }

    /**
     * Drives CrawlRuleServlet with proxies: the request answers only getParameter, from the map,
     * and the response answers only getWriter. Every other call returns null. The PrintWriter
     * writes straight into the StringWriter, so the body can be read after doPost without a flush.
     */
    private static String post(Map<String, String> parameters) throws Exception {
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(RulesServiceTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (p, m, args) -> "getParameter".equals(m.getName()) ? parameters.get(args[0]) : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(RulesServiceTest.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class },
                (p, m, args) -> "getWriter".equals(m.getName()) ? writer : null);
        new CrawlRuleServlet().doPost(request, response);
        return body.toString();
    }
}
