/*
 * Tests the site service: adding, updating and exporting sites, the checks that block removal, and
 * the queued purge and delete. Each test first wipes the site, rules, deploy and crawl URL tables.
 * The static helpers site and await are also used by the other test classes.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_CrawlUrlTable;
import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DeployTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SiteServiceTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private SiteServiceImpl sites;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DeployTable.class, Crawler_CrawlUrlTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        sites = new SiteServiceImpl(context);
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * A fixed create time makes the exported JSON text predictable.
     */
    static SiteInfo site(String name) throws Exception {
        SiteInfo site = new SiteInfo();
        site.setName(name);
        site.setUrl("http://localhost/");
        site.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"));
        return site;
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 s, then checks once more so a condition that never
     * holds fails the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    @Test
    public void addUpdateExport() throws Exception {
        // With no sites the export list is null, not an empty array.
        assertNull(sites.exportSiteList());
        Long id = sites.addSite(site("a"));
        assertTrue(sites.exportSite(id).contains("\"createTime\":\"2020-01-02 03:04:05\""));
        assertTrue(sites.exportSiteList().startsWith("[{"));
        // Only one site exists at this point, so id + 1 finds nothing and export gives null.
        assertNull(sites.exportSite(id + 1));
        // each new site gets its own rules version
        RulesVersionDao versions = ServiceRegistry.getInstance().getCrawlRulesVerService();
        Long other = sites.addSite(site("c"));
        assertEquals(id, versions.findBySiteId(id).getSiteId());
        // The latest version of the second site is the one created with it.
        assertEquals(versions.findBySiteId(other).getId(), versions.findLatestVersion(other).get(0).getId());
        assertFalse(versions.findBySiteId(id).getId().equals(versions.findBySiteId(other).getId()));

        SiteInfo changed = site("b");
        changed.setId(id);
        assertTrue(sites.updateSite(changed));
        assertEquals("b", context.getSiteDao().findById(id).getName());
        // An id past the last site added names no site, so the update throws.
        changed.setId(other + 1);
        try {
            sites.updateSite(changed);
            fail();
        } catch (QueueException expected) {
        }
        // A name is unique when the only holder is the site being checked, not for a new site
        // (null id).
        assertTrue(sites.isSiteNameUnique(id, "b"));
        assertFalse(sites.isSiteNameUnique(null, "b"));
    }

    @Test
    public void removableCheckDeleteAndPurge() throws Exception {
        final Long id = sites.addSite(site("a"));
        Crawler_DataRulesTable rule = new Crawler_DataRulesTable();
        rule.setSiteId(id);
        context.getServerConfig().save(rule);
        // The checks go rules, deployments, crawl URLs; each table is cleared before the next
        // check so the next message can show.
        assertEquals(MessageResolver.getMessage("site.remove.check.crawl.rules.isexist"), sites.checkSiteRemovable(id));
        context.getServerConfig().deleteAll(Crawler_DataRulesTable.class, null);
        context.getDataDeployer().addDeployTable(id, "d", "http://localhost/", "ACTIVE");
        assertEquals(MessageResolver.getMessage("site.remove.check.data.deploy.isexist"), sites.checkSiteRemovable(id));
        context.getServerConfig().deleteAll(Crawler_DeployTable.class, null);
        // Keeps one URL with status -1 for the site, which the last check reports.
        context.getCrawlUrlDao().keep(id, "http://localhost/", -1);
        assertEquals(MessageResolver.getMessage("site.remove.check.crawl.urls.isexist"), sites.checkSiteRemovable(id));

        // Purge, run by the queue's worker, drops what crawling left and keeps the site.
        assertTrue(sites.purgeSite(id));
        await(() -> context.getCrawlUrlDao().hasUrls(id) == false);
        assertEquals("success", sites.checkSiteRemovable(id));
        assertNotNull(context.getSiteDao().findById(id));

        // Deletion is queued too, so the site is awaited until gone.
        assertTrue(sites.deleteSite(id));
        await(() -> context.getSiteDao().findById(id) == null);
    }
}
