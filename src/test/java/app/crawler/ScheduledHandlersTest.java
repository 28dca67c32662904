/*
 * Tests the two handlers registered for scheduled tasks against stored rows. The URL update
 * handler, given a site id, queues work that marks that site's expired failed URLs. The persistent
 * cache handler empties the shared cache map. Setup wipes the site and crawl URL tables.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlUrlTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 2: the scheduled handlers in the build do their work through the program's queue.
 */
public class ScheduledHandlersTest {

    /**
     * One day in milliseconds, used to age create and update dates.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        context.getServerConfig().deleteAll(Crawler_SiteTable.class, null);
        context.getServerConfig().deleteAll(Crawler_CrawlUrlTable.class, null);
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    private Long site(Integer expiredDays, boolean repeat) {
        // The name joins the expiry days and repeat flag, so the three sites of one test get
        // distinct names ("snullfalse", "s2false", "snulltrue").
        Crawler_SiteTable site = new Crawler_SiteTable(null, "s" + expiredDays + repeat, "http://localhost/", null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, new Date(), new Date(), null);
        site.setExpiredDaysUrl(expiredDays);
        site.setRepeat(repeat);
        return context.getSiteDao().insert(site);
    }

    /**
     * Saves one crawl URL row with a status and dates; updated may be null so the create date
     * decides its age.
     */
    private Long url(Long siteId, int status, Date created, Date updated) {
        Crawler_CrawlUrlTable url = new Crawler_CrawlUrlTable();
        url.setSiteId(siteId);
        url.setStatus(status);
        url.setCreateDate(created);
        url.setUpdateDate(updated);
        return context.getServerConfig().save(url).getId();
    }

    private Integer status(Long urlId) {
        return context.getServerConfig().findById(Crawler_CrawlUrlTable.class, urlId).getStatus();
    }

    /**
     * The handler finds its site through the siteId attribute.
     */
    private static Event siteEvent(Long siteId) {
        Event event = new Event();
        event.setAttribute("siteId", siteId);
        return event;
    }

    /**
     * UPDATE_URL: URLs of a failed status older than the site's expiry days (7 when unset) are
     * marked -44 and invalid by the queued ExpiredUrlCleaner, window after window; a repeating site
     * is left alone.
     */
    @Test
    public void expiredUrlsAreMarked() throws Exception {
        Date now = new Date();
        Long plain = site(null, false);
        // Updated 8 days ago passes the default 7 days, though the row was created 20 days ago.
        Long old = url(plain, -1, new Date(now.getTime() - 20 * DAY), new Date(now.getTime() - 8 * DAY));
        // With no update date the 9-day-old create date decides.
        Long oldCreated = url(plain, -2, new Date(now.getTime() - 9 * DAY), null);
        // Updated 3 days ago keeps it, so a recent update outweighs an old create date.
        Long recent = url(plain, -1, new Date(now.getTime() - 20 * DAY), new Date(now.getTime() - 3 * DAY));
        Long fine = url(plain, 0, new Date(now.getTime() - 20 * DAY), null);
        // more than one window (500 rows) of expired URLs
        for (int i = 0; i < 500; i++) {
            url(plain, -1, new Date(now.getTime() - 20 * DAY), null);
        }
        // A 2-day expiry makes a 3-day-old URL expire.
        Long shortLived = site(2, false);
        Long shortOld = url(shortLived, -1, new Date(now.getTime() - 3 * DAY), null);
        Long repeating = site(null, true);
        Long repeatOld = url(repeating, -1, new Date(now.getTime() - 30 * DAY), null);

        RetryListener handler = context.getConfigBundle().getUpdateUrlHandler();
        handler.handle(siteEvent(repeating));
        handler.handle(siteEvent(plain));
        handler.handle(siteEvent(shortLived));

        // The marking runs on the task queue, so the test polls instead of checking at once.
        SiteServiceTest.await(() -> status(old) == -44 && status(oldCreated) == -44 && status(shortOld) == -44);
        assertTrue(context.getServerConfig().findById(Crawler_CrawlUrlTable.class, old).getIsInvalid());
        // Only the recent row keeps status -1 for this site, so all 500 fillers were marked across
        // more than one window.
        SiteServiceTest.await(() -> context.getServerConfig().count(Crawler_CrawlUrlTable.class,
                "siteId == :p0 && status == -1", plain) == 1);
        assertEquals(Integer.valueOf(-1), status(recent));
        assertEquals(Integer.valueOf(0), status(fine));
        // Waiting for the queue to drain ensures the repeating site's task has run before its URL
        // is checked.
        SiteServiceTest.await(() -> !context.getTaskQueue().hasTask(TaskQueue.DEFAULT_QUEUE));
        assertEquals(Integer.valueOf(-1), status(repeatOld));
    }

    /** PERSISTENT_CACHE: the cache reset empties the shared cache. */
    @Test
    public void cacheResetEmptiesTheCache() {
        // Puts a value in and reads it back first, so the reset is shown to remove something that
        // was really there.
        context.getCacheMap().put("k", "v");
        assertEquals("v", context.getCacheMap().get("k"));
        context.getConfigBundle().getPersistentCacheHandler().handle(new Event());
        assertNull(context.getCacheMap().get("k"));
        assertFalse(context.getCacheMap().containsKey("k"));
    }
}
