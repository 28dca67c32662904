package app.crawler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a crawl bot out of the cached pool.
 */
public final class CrawlBotCacheTask {

    private CrawlBotCacheTask() {
    }

    /** Drops the entries of the URL from the cached pool; nothing when no pool is cached. */
    @SuppressWarnings("unchecked")
    public static void removeUrl(ServiceContext context, String url) {
        CrawlBotCache cache = context.getCrawlBotCache();
        if (!cache.containsDefaultKey()) {
            return;
        }
        List<CounterEntry> kept = new ArrayList<CounterEntry>();
        for (CounterEntry entry : (List<CounterEntry>) cache.getDefaultValue()) {
            if (url == null || !url.equals(entry.getUrl())) {
                kept.add(entry);
            }
        }
        cache.putValueDefault(kept);
    }
}
