/*
 * Checks the category and task services and the install servlet's upgrade run. Each test starts
 * the listener and empties the category, task, site, data rule, rule version and URL check tables.
 * The install test builds data as of version 1.0 (a rule with no version and URL checks saved over
 * JSON-RPC) and runs the servlet through proxy stubs. It then checks the forward target, the
 * stored version and the version links the upgrades gave the rule and the checks.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.evsaro.crawler.model.Crawler_UrlCheckTable;

import java.lang.reflect.Proxy;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CategoryTaskInstallTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Category.class, TaskRecord.class, Crawler_SiteTable.class,
                Crawler_DataRulesTable.class, Crawler_DataRulesVerTable.class, Crawler_UrlCheckTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
    }

    @After
    public void stop() {
        // The install test lowers the version setting and then clears it, so it is set back to 1.2
        // for later tests.
        context.getSettingsStore().put("system.property.version", "1.2");
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * The call must throw a QueueException whose message is the localized text of the given key.
     */
    private static void assertRejected(String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (QueueException e) {
            assertEquals(MessageResolver.getMessage(message), e.getMessage());
        }
    }

    @Test
    public void categories() {
        final CategoryService categories = new CategoryService(context);
        // A blank name such as " " is rejected the same way as a missing one.
        assertRejected("name.null", () -> categories.create(null, "c", " ", "d"));
        Long id = categories.create(null, "c", "news", "d");
        // Names must be unique: "news" is refused again even though the other argument differs.
        assertRejected("isExist.name", () -> categories.create(null, "c2", "news", "d"));
        assertEquals(id, categories.update(null, id, "c", "news", "changed"));
        assertTrue(categories.query(null).contains("\"description\":\"changed\""));
        assertTrue(categories.remove(null, id));
        assertEquals("[]", categories.query(null));
    }

    /**
     * Creates a task where only the first string, the name, the status and the numbers are set.
     */
    private static Long create(TaskService tasks, String name, String status) {
        return tasks.create(null, "db", null, null, 1L, name, null, null, null, null, null, null, null, null,
                null, status, null, null, null, null, null, null, null, 1);
    }

    @Test
    public void tasks() {
        final TaskService tasks = new TaskService(context);
        assertRejected("name.null", () -> create(tasks, "", "ACTIVE"));
        Long active = create(tasks, "t1", "ACTIVE");
        // Only the exact "ACTIVE" counts as active, so "active" is stored as INACTIVE (see the
        // check below).
        Long other = create(tasks, "t2", "active");
        assertRejected("isExist.name", () -> create(tasks, "t1", "ACTIVE"));
        assertTrue(tasks.query(null, active).contains("\"status\":\"ACTIVE\""));
        assertTrue(tasks.query(null, other).contains("\"status\":\"INACTIVE\""));
        assertTrue(tasks.update(null, other, "db", null, null, 1L, "t2", "r", null, null, null, null, null, null,
                null, null, "ACTIVE", null, null, null, null, null, null, null, 1));
        assertTrue(tasks.query(null, other).contains("\"remark\":\"r\""));
        assertTrue(tasks.remove(null, null, active));
        // A removed task queries as null and is missing from the full list.
        assertNull(tasks.query(null, active));
        assertFalse(tasks.query(null).contains("t1"));
    }

    @Test
    public void installRunsTheUpgradesInOrder() throws Exception {
        Long siteId = RulesServiceTest.site(context, "s");
        Long versionId = context.getVersionDao().findBySiteId(siteId).getId();
        // a rule of the 1.0 data, which had no version
        Crawler_DataRulesTable rule = new Crawler_DataRulesTable();
        rule.setSiteId(siteId);
        // save returns the stored row, and its id is used to check the rule's version later.
        Long ruleId = context.getServerConfig().save(rule).getId();
        // URL checks stored and changed over JSON-RPC; the one without error rules keeps no version
        String check = "[{\"javaClass\":\"" + Crawler_UrlCheckTable.class.getName() + "\",\"siteId\":" + siteId;
        assertTrue(JsonRpcApiTest.call("urlCheckService.updateUrlCheck", check + ",\"definitionErrorRules\":\"error\"}]").getBoolean("result"));
        // The same site's second check has no definitionErrorRules.
        JsonRpcApiTest.call("urlCheckService.updateUrlCheck", check + "}]");
        String checks = "[" + siteId + "]";
        long checkId = JsonRpcApiTest.list("urlCheckService.findBySiteId", checks).getJSONObject(0).getLong("id");
        // Sending the id changes the existing check in place rather than adding another one.
        JsonRpcApiTest.call("urlCheckService.updateUrlCheck", check + ",\"id\":" + checkId + ",\"definitionErrorRules\":\"changed\"}]");
        assertEquals("changed", JsonRpcApiTest.list("urlCheckService.findBySiteId", checks).getJSONObject(0).get("definitionErrorRules"));
        // Marks the data as version 1.0, so the servlet runs the upgrades from there.
        context.getSettingsStore().put("system.property.version", "1.0");

        final String[] forwarded = new String[1];
        // The request stub answers getRequestDispatcher with a dispatcher that records the
        // requested path when it is used; every other call gives null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, args) -> "getRequestDispatcher".equals(m.getName())
                        ? Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RequestDispatcher.class },
                                (p2, m2, a2) -> forwarded[0] = (String) args[0])
                        : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (p, m, args) -> null);
        InstallServlet servlet = new InstallServlet();
        servlet.init();
        servlet.doGet(request, response);

        // The servlet forwards to the success page.
        assertEquals("/install/install_success.html", forwarded[0]);
        assertEquals("1.2", context.getSettingsStore().getProperty("system.property.version"));
        // The upgrade links the rule to the site's rule version.
        assertEquals(versionId, context.getServerConfig().findById(Crawler_DataRulesTable.class, ruleId).getRulesVerId());
        JSONArray upgraded = JsonRpcApiTest.list("urlCheckService.findBySiteId", checks);
        assertEquals(versionId.longValue(), upgraded.getJSONObject(0).getLong("rulesVerId"));
        // Only the check with error rules gets the version; the other keeps none.
        assertTrue(upgraded.getJSONObject(1).isNull("rulesVerId"));

        context.getSettingsStore().put("system.property.version", null);
        // With no stored version, resolveVersion gives 1.2.
        assertEquals("1.2", new VersionResolver(context).resolveVersion());
    }
}
