package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    private static JSONObject call(String method, String params) throws Exception {
        JSONObject request = new JSONObject("{\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}");
        return new JSONObject(JSONRPCBridge.getGlobalBridge().call(new Object[0], request).toString());
    }

    @Test
    public void everyNameIsServed() throws Exception {
        JSONArray methods = call("system.listMethods", "[]").getJSONArray("result");
        String listed = methods.toString();
        String registrar = new String(Files.readAllBytes(Paths.get("src/main/java/app/crawler/ServiceRegistrar2.java")), "UTF-8");
        Matcher names = Pattern.compile("registerObject\\(\\s*\"(\\w+)\"").matcher(registrar);
        int count = 0;
        while (names.find()) {
            assertTrue(names.group(1), listed.contains("\"" + names.group(1) + "."));
            count++;
        }
        assertEquals(33, count);
        for (String beside : new String[] { "categoryService", "fileDownloadService", "cacheApi" }) {
            assertTrue(beside, listed.contains("\"" + beside + "."));
        }

        assertEquals("{\"location\":\"\"}", call("configService.getConfigInfor", "[]").get("result"));
        assertTrue(call("systemResetService.resetSiteCache", "[1,2]").getBoolean("result"));
        JSONObject error = call("categoryService.create", "[1,\"c\",\" \",\"d\"]").getJSONObject("error");
        assertEquals(MessageResolver.getMessage("name.null"), error.getString("msg"));
    }
}
