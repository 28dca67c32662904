/*
 * Drives the export servlet end to end against a freshly started application. Setup clears the
 * site and crawl-data tables, saves one site and 25 crawl records whose data is a JSON list of
 * name/value fields, and the test then calls the servlet through proxied request and response
 * objects. The field maps saved in the export cache decide which record fields are exported and
 * under what names, so each map is saved before the export that relies on it. Teardown stops the
 * application that setup started.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_CrawlDataExportTable;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataExportTest {

    /**
     * Started in setup and stopped in teardown; contextInitialized fills the ServiceRegistry whose
     * context the test reads.
     */
    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private Long siteId;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        // Clearing these tables first keeps the site's record count at exactly 25, whatever
        // earlier runs left behind.
        for (Class<?> table : new Class<?>[] { Crawler_CrawlDataTable.class, Crawler_CrawlDataExportTable.class,
                Crawler_SiteTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        // The ampersand in the site name lets the RSS check see it escaped as &amp; in the channel
        // title.
        siteId = context.getServerConfig().save(new Crawler_SiteTable(null, "News & more", "http://localhost/",
                "desc", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null)).getId();
        // Each record has a "headline" holding angle brackets, for example "Title <20>" for i =
        // 20, and a "secret" field that neither saved field map names.
        for (int i = 0; i < 25; i++) {
            Crawler_CrawlDataTable data = new Crawler_CrawlDataTable();
            data.setSiteId(siteId);
            data.setData(new Text("[{\"name\":\"headline\",\"value\":\"Title <" + i + ">\"},"
                    + "{\"name\":\"secret\",\"value\":\"x\"}]"));
            context.getServerConfig().save(data);
        }
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * Splits the query on "&" and each pair on "=", so every pair needs a non-empty value: "a="
     * splits to just ["a"] and index 1 throws. The request proxy answers only getParameter, from
     * the map, and null for every other method; the response proxy gives a new PrintWriter over
     * the one StringWriter on each getWriter call. A new servlet is created and initialised for
     * every call.
     */
    private String export(String query) throws Exception {
        final Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            params.put(pair.split("=")[0], pair.split("=")[1]);
        }
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (p, m, args) -> "getParameter".equals(m.getName()) ? params.get(args[0]) : null);
        final StringWriter body = new StringWriter();
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class },
                (p, m, args) -> "getWriter".equals(m.getName()) ? new PrintWriter(body) : null);
        DataExportServlet servlet = new DataExportServlet();
        servlet.init();
        servlet.doGet(request, response);
        return body.toString();
    }

    @Test
    public void exportsPagesAsJsonAndRss() throws Exception {
        Map<String, String> json = new HashMap<String, String>();
        json.put("headline", "title");
        // Each map sends a record field name to its exported name, here headline to title, for the
        // json and rss formats.
        context.getExportDataCache().saveValues(siteId, null, "json", json);
        Map<String, String> rss = new HashMap<String, String>();
        rss.put("headline", "title");
        context.getExportDataCache().saveValues(siteId, null, "rss", rss);
        assertEquals("title", context.getExportDataCache().getFieldMap(siteId, "rss").get("headline"));

        List<Map<String, String>> page = new TypeToken<List<Map<String, String>>>() {
        }.fromJson(export("siteId=" + siteId + "&pageNum=2&type=JSON"));
        assertEquals(5, page.size());
        assertEquals("Title <20>", page.get(0).get("title"));
        assertEquals(2, page.get(0).size());

        // Without pageNum the first page of 20 items is exported; splitting on "<item>" gives one
        // piece more than the number of items.
        String feed = export("siteId=" + siteId + "&type=rss");
        assertTrue(feed, feed.contains("<title>News &amp; more</title>"));
        // The record's angle brackets come out escaped as &lt; and &gt; in the feed.
        assertTrue(feed.contains("<title>Title &lt;0&gt;</title>"));
        assertEquals(20, feed.split("<item>").length - 1);

        // An unknown type is JSON; a bad site id answers nothing.
        assertEquals(20, new TypeToken<List<Object>>() {
        }.fromJson(export("siteId=" + siteId + "&type=xml")).size());
        // A site id that is not a number leaves the response body empty.
        assertEquals("", export("siteId=x"));

        // A saved map replaces the cached one.
        json.put("headline", "headline2");
        context.getExportDataCache().saveValues(siteId, null, "json", json);
        assertEquals("headline2", context.getExportDataCache().getFieldMap(siteId, "json").get("headline"));
    }
}
