/*
 * Hands out crawl-bot entries, reloading the list through the service context whenever it is
 * missing or marked dirty. It delegates the pick to a transformer, which must be set first.
 */
package app.crawler;

import java.util.List;

public class CacheManager {
    private static CacheManager instance;
    private ServiceContext context;
    private SiteListTransformer snapshot;

    private volatile List<CounterEntry> entries = null;
    private volatile Boolean dirty = false;

    private CacheManager(ServiceContext context) {
        this.context = context;
    }

    public static CacheManager getInstance(ServiceContext context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public CounterEntry selectEntry() {
        // Checked both outside and inside the lock, so only one thread reloads while the others
        // wait and then reuse the new list.
        if (entries == null || dirty) {
            synchronized (this) {
                if (entries == null || dirty) {
                    entries = context.getCrawlBotCommands().acquireCrawlBots();

                    if (entries != null && !entries.isEmpty()) {
                        LbssStore kvStore = context.getCacheManager().getLbssStore();
                        for (CounterEntry entry : entries) {
                            // Each reloaded entry's value in the store is reset to 0 under its
                            // key.
                            kvStore.setLbss(entry.getKey(), 0L);
                        }
                        dirty = false;
                    } else {
                        // A null or empty reload leaves dirty as it was, so the next call tries
                        // again.
                        return null;
                    }
                }
            }
        }
        // snapshot starts null, so this throws NullPointerException until setSnapshot has been
        // called.
        return snapshot.select(entries);
    }

    /** Waits for a reload that is running, so that the mark outlives it. */
    public synchronized void markDirty() {
        dirty = true;
    }

    public SiteListTransformer getSnapshot() {
        return this.snapshot;
    }

    public void setSnapshot(SiteListTransformer snapshot) {
        this.snapshot = snapshot;
        // A new transformer makes the next selectEntry call reload.
        this.dirty = true;
    }
}
