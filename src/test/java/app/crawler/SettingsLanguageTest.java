/*
 * Tests the settings action and the language switcher. Saves are validated, the SMTP password is
 * stored encrypted and masked on query, a masked placeholder keeps the stored value, and cache and
 * data clears are queued. Switching language sets a cookie on the bound response and updates the
 * stored language. Setup snapshots every setting; teardown restores them, clears the response
 * binding and destroys the context.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_CrawlUrlTable;
import com.evsaro.crawler.model.Crawler_DeployTable;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SettingsLanguageTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    /**
     * Snapshot of all settings, so teardown can undo what the tests save.
     */
    private Map<String, String> original;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        original = context.getSettingsStore().loadAll();
    }

    @After
    public void stop() {
        TestServletContext.restoreSettings(context.getSettingsStore(), original);
        // Clears the response the language test bound, so later tests do not see it.
        ProcessorRegistry.getInstance().bind(null, null);
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * Expects a QueueException whose message is the resolved text of the key; fail() throws an
     * AssertionError, which this catch does not take, so a call that returns normally fails the
     * test.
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
    public void saveQueryAndClear() throws Exception {
        final SettingsAction settings = new SettingsAction(context);
        assertRejected("config.invalid.app.email", () -> settings.save(1L, "{\"system.property.email\":\"x\"}"));
        assertRejected("config.invalid.email", () -> settings.save(1L, "{\"system.property.smtpUsername\":\"x@\"}"));
        // Input that is not JSON is not rejected: save still returns true.
        assertTrue(settings.save(1L, "not json"));

        // Stored password differs from the clear text; the users value is trimmed from " * " to
        // "*".
        settings.save(1L, "{\"system.property.smtpPassword\":\"secret\",\"system.property.users\":\" * \"}");
        String stored = context.getSettingsStore().getProperty("system.property.smtpPassword");
        assertNotEquals("secret", stored);
        assertEquals("*", context.getSettingsStore().getProperty("system.property.users"));
        // The masked placeholder sent back from a query leaves the stored password as it was.
        settings.save(1L, "{\"system.property.smtpPassword\":\"******\",\"system.property.email\":\"a@b.org\"}");
        assertEquals(stored, context.getSettingsStore().getProperty("system.property.smtpPassword"));
        // A key setting that is no AES key makes the cipher fail: the password is not stored in clear.
        settings.save(1L, "{\"system.property.publickey\":\"cHVibGljIGtleQ==\"}");
        // With the broken key the save must throw, and the check below shows the earlier encrypted
        // value is kept.
        try {
            settings.save(1L, "{\"system.property.smtpPassword\":\"secret2\"}");
            fail();
        } catch (QueueException expected) {
        }
        assertEquals(stored, context.getSettingsStore().getProperty("system.property.smtpPassword"));

        // Query masks the password and leaves the key setting out altogether.
        String query = settings.query(1L);
        assertTrue(query.contains("\"system.property.smtpPassword\":\"******\""));
        assertTrue(query.contains("\"system.property.email\":\"a@b.org\""));
        assertFalse(query.contains("system.property.publickey"));

        context.getSettingsService().saveLocale("Asia/Shanghai", "zh_CN");
        // The locale only shows up in the store after a reload.
        context.getSettingsService().reloadSettings();
        assertEquals("Asia/Shanghai", context.getSettingsStore().getProperty("system.property.timezone"));

        context.getCacheMap().put("k", "v");
        assertTrue(settings.cacheClear(1L));
        assertNull(context.getCacheMap().get("k"));

        // Data clear queues a request per table type; each deletes that site's rows when it runs.
        for (Class<?> table : new Class<?>[] { Crawler_CrawlUrlTable.class, Crawler_DeployTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        // Two sites: the clear targets one, and the other's deployment must survive.
        Long cleared = RulesServiceTest.site(context, "cleared");
        Long otherSite = RulesServiceTest.site(context, "other");
        Crawler_CrawlUrlTable url = new Crawler_CrawlUrlTable();
        url.setSiteId(cleared);
        context.getServerConfig().save(url);
        context.getDataDeployer().addDeployTable(otherSite, "d", "http://localhost/", "ACTIVE");
        assertTrue(settings.dataClearService(1L, cleared, "CrawlUrlTable,DeployTable"));
        // The delete runs when the queued request runs, so this polls.
        SiteServiceTest.await(() -> !context.getCrawlUrlDao().hasUrls(cleared));
        assertTrue(context.getDeployTableDao().hasDeployments(otherSite));
    }

    @Test
    public void switchLanguage() {
        // Holds the last cookie the proxy response received.
        final Cookie[] sent = new Cookie[1];
        // Every call on the proxy reassigns sent[0]: to the cookie for addCookie, otherwise to its
        // current value.
        ProcessorRegistry.getInstance().bind(null, (HttpServletResponse) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
                (p, m, args) -> sent[0] = "addCookie".equals(m.getName()) ? (Cookie) args[0] : sent[0]));
        LanguageSwitcher switcher = new LanguageSwitcher(context);
        // An empty language code is refused.
        assertFalse(switcher.switchLanguage(""));
        assertTrue(switcher.switchLanguage("en_US"));
        assertEquals("NC_LANG", sent[0].getName());
        assertEquals("en_US", sent[0].getValue());
        assertEquals(2592000, sent[0].getMaxAge());
        assertEquals("/", sent[0].getPath());
        assertEquals("en_US", context.getSettingsStore().getProperty("system.property.language"));
        // The current language's path is the lower-case, hyphenated form of the code.
        assertEquals("en-us", context.getLanguageService().findCurrentLanguage().getLanguagePath());
    }
}
