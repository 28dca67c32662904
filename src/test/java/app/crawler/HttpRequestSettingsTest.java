/*
 * Tests HTTP request settings (cookie, login URL and method, agent) at two layers:
 * SiteRuleService, which validates, creates and links them to sites, and HttpRequestTableDao,
 * which stores them and answers lookups from a cache. Each test builds a fresh
 * DefaultQueueContext, clears the MemCache and empties the request-setting and site tables, so
 * ids, name checks and cached values carry nothing over between tests. tearDown closes the store.
 * Sites point at their settings through their HttpRequestId, so the service test also goes through
 * SiteServiceImpl.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_HttpRequestTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestSettingsTest {

    private DefaultQueueContext context;

    @Before
    public void setUp() {
        // Cleared before the context is built, so a cached setting left by an earlier test cannot
        // answer a lookup here.
        MemCache.getInstance().clear();
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        context.getServerConfig().deleteAll(Crawler_HttpRequestTable.class, null);
        context.getServerConfig().deleteAll(Crawler_SiteTable.class, null);
    }

    @After
    public void tearDown() {
        context.getServerConfig().close();
    }

    /**
     * Passes only when the call throws exactly the given class and its message equals the resolved
     * text of the message key. A subclass fails the class equality. A call that returns normally
     * reaches fail(), whose AssertionError is not a RuntimeException and so escapes the catch.
     */
    private static void assertRejected(Class<? extends RuntimeException> type, String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
            assertEquals(MessageResolver.getMessage(message), e.getMessage());
        }
    }

    /**
     * Every argument except the name and the type argument is fixed. In the test, type "2" stores
     * the login fields and no cookie, and type "1" stores "a=b" as the cookie and no login method.
     */
    private Long create(SiteRuleService service, String name, String type) {
        return service.create(1L, name, "a=b", "GBK", "agent", "http://localhost/", 1, type, "http://localhost/login",
                "X-A: 1", "http://localhost/code", "POST", null, "remark", "user=u", "code", "http://localhost/ref");
    }

    @Test
    public void settingsThroughTheSiteRuleService() {
        final SiteRuleService service = new SiteRuleService(context);
        // With null as the first argument, the service answers with the generic system error
        // rather than a validation message.
        assertRejected(SystemException.class, "common.system.errors", () -> service.create(null, "n", null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null));
        // A name of one space is rejected as missing, under the same key as an absent name.
        assertRejected(QueueException.class, "name.null", () -> create(service, " ", "1"));
        Long login = create(service, "login", "2");
        Long cookie = create(service, "cookie", "1");
        // A second "login" is refused whatever its type, so names are unique across both kinds of
        // settings.
        assertRejected(QueueException.class, "isExist.name", () -> create(service, "login", "1"));

        Crawler_HttpRequestTable stored = context.getHttpRequestDao().getRequestTable(login);
        assertEquals("POST", stored.getLoginMethod());
        assertEquals("http://localhost/login", stored.getLoginURL());
        assertEquals("user=u", stored.getLoginURLParams());
        assertEquals("GBK", stored.getLoginEncoding());
        assertEquals(Boolean.TRUE, stored.getLoginCheck());
        assertNull(stored.getCookie());
        stored = context.getHttpRequestDao().getRequestTable(cookie);
        assertEquals("a=b", stored.getCookie().getValue());
        assertNull(stored.getLoginMethod());

        // update answers the id it changed, and "c=d" replaces the stored cookie.
        assertEquals(cookie, service.update(1L, cookie, "cookie", "c=d", null, "agent", "http://localhost/", 0, "1",
                null, null, null, null, null, "changed", null, null, null));
        assertEquals("c=d", context.getHttpRequestDao().getRequestTable(cookie).getCookie().getValue());
        assertTrue(service.query(1L).contains("\"name\":\"login\""));

        assertRejected(QueueException.class, "site.not.found", () -> service.getSiteHttpRequestBo(1L, 99L));
        // a site's settings are the ones it was last added or changed with
        SiteServiceImpl sites = new SiteServiceImpl(context);
        SiteInfo site = new SiteInfo();
        site.setHttpRequestId(login);
        // addSite returns the new id, and it is set back on the SiteInfo so that the later
        // updateSite calls change this same row.
        site.setId(sites.addSite(site));
        site.setHttpRequestId(cookie);
        sites.updateSite(site);
        // getSiteHttpRequestBo answers a JSON string whose "code" field holds the linked setting's
        // cookie. Seeing "c=d" shows the site now uses the cookie setting rather than the login
        // one.
        assertEquals("c=d", new TypeToken<java.util.Map<String, Object>>() {
        }.fromJson(service.getSiteHttpRequestBo(1L, site.getId())).get("code"));
        site.setHttpRequestId(null);
        sites.updateSite(site);
        assertNull(service.getSiteHttpRequestBo(1L, site.getId()));
        // Unlinking the site answers null above, but it leaves the setting itself stored under its
        // name.
        assertTrue(context.getSiteRuleRepo().existsByName(null, "cookie"));

        assertTrue(service.remove(1L, cookie));
        assertFalse(context.getSiteRuleRepo().existsByName(null, "cookie"));
    }

    @Test
    public void storedSettingsAndTheirCache() {
        HttpRequestTableDao dao = context.getHttpRequestDao();
        Crawler_HttpRequestTable table = new Crawler_HttpRequestTable(null, "r1", "http://localhost/", "GET",
                "agent", null, null, null, null, "uuid");
        table.setCookie(new Text("k=v"));
        // insert answers the new row's id. The name checks below use it.
        Long id = dao.insert(table);
        assertTrue(dao.existsByName(null, "r1"));
        // Passing the row's own id excludes that row, so an edit that keeps its name is not
        // counted as a clash.
        assertFalse(dao.existsByName(id, "r1"));
        Date created = dao.getRequestTable(id).getCreateDate();

        // findById answers a business object whose code is the cookie value. This first read puts
        // the object in the cache.
        assertEquals("k=v", dao.findById(id).getCode());
        Crawler_HttpRequestTable changed = dao.getRequestTable(id);
        changed.setCookie(new Text("k=w"));
        // This write goes straight to the store and bypasses the DAO, so findById still answers
        // the cached "k=v". Only DAO writes refresh the cache.
        context.getServerConfig().update(changed);
        assertEquals("k=v", dao.findById(id).getCode());
        Crawler_HttpRequestTable edited = new Crawler_HttpRequestTable(id, "r1", "http://localhost/", "GET", "agent",
                null, null, null, null, "uuid");
        edited.setCookie(new Text("k=x"));
        // A DAO update refreshes the cache and keeps the stored creation date, even though the
        // edited object was built without one.
        dao.update(edited);
        assertEquals("k=x", dao.findById(id).getCode());
        assertEquals(created, dao.getRequestTable(id).getCreateDate());
        try {
            // Updating an id that has no row throws QueueException.
            dao.update(new Crawler_HttpRequestTable(id + 100, "r2", null, null, null, null, null, null, null, null));
            fail();
        } catch (QueueException expected) {
        }

        // findAll reads the stored rows and shows the last DAO update.
        assertEquals("k=x", dao.findAll().get(0).getCookie().getValue());
        assertTrue(dao.deleteRequestTable(id));
        assertTrue(dao.findAll().isEmpty());
    }
}
