/*
 * Checks the filters kept under a file path key: adding and looking up URLs, saving the bits to
 * that path and reading them into a new BloomFilterStore, and the saturation check. That check
 * compares the number of items counted for a key with 1,000,000, using the counter cache or, when
 * nothing is cached, the sum of the stored statistics rows. Every test starts the listener,
 * empties the statistics table and works in a new temporary folder.
 */
package app.crawler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_StatisticTable;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Bloom filter store (BloomFilterStore, reached as the context's Bloom
 * filter).
 */
public class BloomFilterTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private File folder;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        context.getServerConfig().deleteAll(Crawler_StatisticTable.class, null);
        folder = Files.createTempDirectory("bloom").toFile();
    }

    @After
    public void stop() {
        // listFiles gives null when the folder cannot be listed, and the empty array covers that
        // case.
        for (File file : folder.listFiles() == null ? new File[0] : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        listener.contextDestroyed(TestServletContext.event());
    }

    @Test
    public void addContainsSaveLoad() {
        // The same path names the filter and the file that save writes, as the isFile check below
        // shows; backslashes become slashes, so the key is the same on every platform.
        String key = new File(folder, "urls/seen.bits").getPath().replace('\\', '/');
        BloomFilterApi filter = context.getBloomFilter();
        assertFalse(filter.contains(key, "http://a.example/1"));
        // add reports true only when the item was not there yet, so adding it a second time gives
        // false.
        assertTrue(filter.add(key, "http://a.example/1"));
        assertFalse(filter.add(key, "http://a.example/1"));
        assertTrue(filter.contains(key, "http://a.example/1"));
        assertFalse(filter.contains(key, "http://a.example/2"));
        // A null item is reported as absent and throws no exception.
        assertFalse(filter.contains(key, null));
        // Nothing has been saved for this key yet, so there is no bit set to load.
        assertNull(filter.loadBitSet(key));

        filter.save();
        assertTrue(new File(key).isFile());
        // A new store reads the saved file, so items added before the save are found again.
        BloomFilterApi reloaded = new BloomFilterStore(context);
        assertTrue(reloaded.contains(key, "http://a.example/1"));
        assertFalse(reloaded.contains(key, "http://a.example/2"));
        // the hashes reach every bit of the set: 100,000 different URLs are all new
        for (int i = 0; i < 100000; i++) {
            assertTrue("id=" + i, filter.add(key, "http://b.example/page?id=" + i));
        }
    }

    @Test
    public void saturation() {
        BloomFilterApi filter = context.getBloomFilter();
        String kind = CounterKind.BLOOMFILTER.name();
        // Counts of 1,000,000 and 999,999 show the limit is reached at exactly 1,000,000.
        context.getCounterCache().putCount(kind, "full", 1000000);
        context.getCounterCache().putCount(kind, "almost", 999999);
        assertTrue(filter.isSaturated("full"));
        assertFalse(filter.isSaturated("almost"));

        // not cached: the stored statistics count, and the count is then cached
        for (int count : new int[] { 600000, 400000 }) {
            Crawler_StatisticTable row = new Crawler_StatisticTable();
            row.setType(kind);
            row.setDate("stored");
            row.setCount(count);
            context.getServerConfig().save(row);
        }
        assertTrue(filter.isSaturated("stored"));
        // After the check, the summed count is held in the counter cache.
        assertTrue(context.getCounterCache().getCount(kind, "stored") == 1000000);
        // A key with neither a cached count nor any rows is not saturated.
        assertFalse(filter.isSaturated("empty"));
    }
}
