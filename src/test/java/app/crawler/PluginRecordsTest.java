/*
 * Tests plugin storage on a fresh context whose plugin, plugin-configuration and plugin-cache
 * tables are emptied, with the MemCache cleared first. PluginService4 keeps plugin records and
 * removes their jar file on delete. PluginApi and ItemService keep configurations, which can be
 * installed from a plugin. ResourceStore keeps class bytes by key in the store and in the
 * context's CacheMap.
 */
package app.crawler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_PluginCacheTable;
import com.evsaro.crawler.model.Crawler_PluginConfigTable;
import com.evsaro.crawler.model.Crawler_PluginTable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PluginRecordsTest {

    private DefaultQueueContext context;

    @Before
    public void setUp() {
        MemCache.getInstance().clear();
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        for (Class<?> table : new Class<?>[] { Crawler_PluginTable.class, Crawler_PluginConfigTable.class,
                Crawler_PluginCacheTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
    }

    @After
    public void tearDown() {
        context.getServerConfig().close();
    }

    @Test
    public void pluginRecordsAndConfigs() throws Exception {
        PluginService4 plugins = context.getPluginDao();
        // The jar is saved in the file store, so deleting the plugin later has a file under
        // data/files to remove.
        context.getFileStore().saveFile("a.jar", new byte[] { 1 });
        plugins.savePlugin("A plugin", "file/a.jar", "a.Main", "plugin-a", "a.Type", "k=v",
                new String[] { "linux" });
        // The pause gives the two records distinct times. listPlugins puts the newer one, b.jar,
        // first.
        Thread.sleep(20);
        plugins.savePlugin("B plugin", "b.jar", "b.Main", "plugin-b", "b.Type", "x=y", null);
        List<Crawler_PluginTable> listed = plugins.listPlugins();
        assertEquals("b.jar", listed.get(0).getFilename());
        Crawler_PluginTable a = plugins.findPlugin(listed.get(1).getId());
        // The platform array is stored and written back as a JSON array.
        assertTrue(TypeToken.toJson(a).contains("\"platform\":[\"linux\"]"));
        assertTrue(plugins.existsByName(null, "plugin-a"));
        // Passing the row's own id excludes it from the name check.
        assertFalse(plugins.existsByName(a.getId(), "plugin-a"));

        // A configuration installed from plugin a, another added, the name check, the export.
        PluginApi configs = context.getPluginApi();
        // A configuration installed from plugin a carries its main class, which the export below
        // shows as "a.Main".
        Long installed = new ItemService(context).install(1L, a.getId(), "cfg", "d", "p=1", 3L);
        Long added = configs.addPlugin(new PluginInstallRequest(null, "other", "d", null, null));
        assertTrue(configs.pluginExists(installed));
        // True because "cfg" belongs to another row than the added one.
        assertTrue(configs.existsByName(added, "cfg"));
        assertFalse(configs.existsByName(installed, "cfg"));
        assertTrue(configs.getAll().contains("\"mainclass\":\"a.Main\""));
        try {
            // An id with no plugin row is refused with QueueException.
            new ItemService(context).install(1L, a.getId() + 100, "x", null, null, null);
            fail();
        } catch (QueueException expected) {
        }

        assertTrue(plugins.deletePlugin(a.getId()));
        assertNull(plugins.findPlugin(a.getId()));
        // Deleting the plugin also removes its jar file from disk.
        assertFalse(new File("data/files/a.jar").exists());
    }

    /**
     * Passes only when the call throws exactly the given class with the resolved text of the
     * message key. fail() throws an AssertionError, which this catch does not take.
     */
    private static void assertRejected(Class<?> type, String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
            assertEquals(MessageResolver.getMessage(message), e.getMessage());
        }
    }

    @Test
    public void itemServiceChecks() {
        final ItemService items = new ItemService(context);
        // A null first argument gives the generic system error. A null id on update, below, does
        // the same.
        assertRejected(SystemException.class, "common.system.errors", () -> items.create(null, "n", "d", "v", 1L));
        assertRejected(QueueException.class, "name.null", () -> items.create(1L, "", "d", "v", 1L));
        Long id = items.create(1L, "item", "d", "p=1", 1L);
        assertRejected(QueueException.class, "isExist.name", () -> items.create(1L, "item", "d", "v", 1L));
        assertRejected(SystemException.class, "common.system.errors", () -> items.update(1L, null, "x", "d", "v"));
        assertEquals(id, items.update(1L, id, "renamed", "new", "p=2"));
        assertTrue(items.query(1L).contains("\"name\":\"renamed\""));
        assertTrue(items.remove(1L, id));
        // Once the only item is removed, the query answers an empty JSON array.
        assertEquals("[]", items.query(1L));
    }

    @Test
    public void pluginResourcesFromCacheElseNewestRow() throws Exception {
        ResourceStore resources = context.getResourceStore();
        // Nothing has been saved under the key yet, so the answer is null.
        assertNull(resources.loadResources("jar:1"));
        resources.saveResources("jar:1", Collections.singletonMap("a.Main", new byte[] { 1 }));
        // The pause makes the second save the newer row under the same key.
        Thread.sleep(20);
        resources.saveResources("jar:1", Collections.singletonMap("a.Main", new byte[] { 2 }));
        assertArrayEquals(new byte[] { 2 }, resources.loadResources("jar:1").get("a.Main"));
        // Clearing the cache forces the next load to read the store, where the newest row's bytes,
        // 2, win.
        context.getCacheMap().clear();
        Map<String, byte[]> stored = resources.loadResources("jar:1");
        assertArrayEquals(new byte[] { 2 }, stored.get("a.Main"));
        // The load from the store also puts the result back into the cache under its key.
        assertTrue(context.getCacheMap().containsKey("jar:1"));
    }
}
