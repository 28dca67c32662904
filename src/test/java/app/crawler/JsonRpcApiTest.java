/*
 * Tests the JSON-RPC API that the jabsorb global bridge serves after AppStartupListener starts the
 * application. The application is started before each test and stopped after it. call sends a
 * request with id 1 through the bridge and parses the answer again, so tests read "result" or
 * "error" as plain JSON. One test checks that each name the registrar source registers appears in
 * system.listMethods. The other saves a download state over RPC and reads it back both over RPC
 * and directly.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jabsorb.JSONRPCBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JsonRpcApiTest {

    private final AppStartupListener listener = new AppStartupListener();

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    static JSONObject call(String method, String params) throws Exception {
        // params is pasted in unquoted, so callers must pass the text of a JSON array. No
        // call-context objects are given to the bridge.
        JSONObject request = new JSONObject("{\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}");
        return new JSONObject(JSONRPCBridge.getGlobalBridge().call(new Object[0], request).toString());
    }

    /** The list a JSON-RPC method answers, its entries as jabsorb writes them from the getters. */
    static JSONArray list(String method, String params) throws Exception {
        return call(method, params).getJSONObject("result").getJSONArray("list");
    }

    @Test
    public void everyNameIsServed() throws Exception {
        JSONArray methods = call("system.listMethods", "[]").getJSONArray("result");
        String listed = methods.toString();
        // The path is relative to the working directory, so this test needs to run from the
        // project root.
        String registrar = new String(Files.readAllBytes(Paths.get("src/main/java/app/crawler/ServiceRegistrar2.java")), "UTF-8");
        // Captures the string literal that opens each registerObject( call. Listed methods start
        // with that name and a dot, hence the quote-name-dot check below.
        Matcher names = Pattern.compile("registerObject\\(\\s*\"(\\w+)\"").matcher(registrar);
        int count = 0;
        while (names.find()) {
            assertTrue(names.group(1), listed.contains("\"" + names.group(1) + "."));
            count++;
        }
        // Expects exactly 33 registrations in that source, so adding or removing one there means
        // updating this number.
        assertEquals(33, count);
        // These three names are served even though the pattern above does not find them in that
        // source.
        for (String beside : new String[] { "categoryService", "fileDownloadService", "cacheApi" }) {
            assertTrue(beside, listed.contains("\"" + beside + "."));
        }

        assertEquals("{\"location\":\"\"}", call("configService.getConfigInfor", "[]").get("result"));
        assertTrue(call("systemResetService.resetSiteCache", "[1,2]").getBoolean("result"));
        // The blank third argument is refused, and the error object carries the resolved name.null
        // text under "msg".
        JSONObject error = call("categoryService.create", "[1,\"c\",\" \",\"d\"]").getJSONObject("error");
        assertEquals(MessageResolver.getMessage("name.null"), error.getString("msg"));
    }

    @Test
    public void downloadStateSavedAndLoaded() throws Exception {
        // The javaClass hint tells jabsorb which class to build from the map.
        call("fileDownloadStatusService.saveStatus", "[{\"javaClass\":\"" + Crawler_FileDownloadStatusTable.class.getName()
                + "\",\"siteId\":3,\"originalFile\":\"f.png\",\"fileLength\":20,\"downloadFileLength\":5,\"rate\":1.5}]");
        ServerConfig store = ServiceRegistry.getInstance().getServiceContext().getServerConfig();
        // The saved row is found by its file name, because the saveStatus answer is not used.
        Long id = store.query(Crawler_FileDownloadStatusTable.class, "originalFile == 'f.png'").get(0).getId();
        JSONObject loaded = call("fileDownloadStatusService.loadStatus", "[" + id + "]").getJSONObject("result");
        // The four fields are joined into one string so a single comparison checks them all.
        assertEquals("3 20 5 1.5", loaded.get("siteId") + " " + loaded.get("fileLength") + " "
                + loaded.get("downloadFileLength") + " " + loaded.get("rate"));
        // The date arrives as an object with a "time" field, not as text.
        assertTrue(loaded.getJSONObject("updateDate").has("time"));
        // a loaded state saved again changes its own row
        FileStatusStore states = ServiceRegistry.getInstance().getFileDownloadStatusService();
        Crawler_FileDownloadStatusTable again = states.loadStatus(id);
        again.setPercentage(100.0);
        states.saveStatus(again);
        // Counting rows with this id finds one, so saving the loaded object kept its id rather
        // than adding a row.
        assertEquals(1, store.count(Crawler_FileDownloadStatusTable.class, "id == :p0", id));
        assertEquals(Double.valueOf(100.0), states.loadStatus(id).getPercentage());
    }
}
