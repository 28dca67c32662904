/*
 * Hands out RulesTestRunner instances for the repository's current spider entry, caching them by
 * entry key in a concurrent map so that one runner per key is reused. create returns a new,
 * uncached InMemorySessionStorage when the project equals the entry's code, and otherwise goes
 * through the cache. reportFailure logs every message and disables the runner's spider when the
 * message contains "Over Quota".
 */
package app.crawler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpiderManager implements CacheStore2 {

    private ServiceContext context;

    /**
     * Entries are added only inside the synchronized block of getOrCreateSpider and removed
     * through removeByKey.
     */
    private Map<Long, RulesTestRunner> spiders = new ConcurrentHashMap<Long, RulesTestRunner>();

    public SpiderManager(ServiceContext context) {
        this.context = context;
    }

    @Override
    public RulesTestRunner create(String project) {
        SpiderRepository repository = this.context.getSpiderRepository();
        CounterEntry entry = repository.getCurrent();

        if (entry == null) {
            // With no current entry, no runner can be chosen, so create fails instead of returning
            // null.
            throw new QueueException("Not found spiders.");
        }

        if (project != null && project.equals(entry.getCode())) {
            return new InMemorySessionStorage(this.context);
        }
        return getOrCreateSpider(entry);
    }

    @Override
    public void reportFailure(RulesTestRunner spider, String message) {
        Log2.log(message);
        if (message != null && message.indexOf("Over Quota") != -1) {
            StatusRepository statusRepository = this.context.getSpiderRepository();
            statusRepository.disable(spider.getId());
        }
    }

    private RulesTestRunner getOrCreateSpider(CounterEntry entry) {
        // Lock-free fast path. On a miss, the lock and the second check ensure that threads racing
        // on one key build and store only one runner.
        RulesTestRunner spider = this.spiders.get(entry.getKey());
        if (spider == null) {

            synchronized (this) {

                if (!this.spiders.containsKey(entry.getKey())) { // Check again
                    // An entry whose code equals the configured system property id gets in-memory
                    // storage. Every other entry gets a SpiderImpl built on the cache manager's
                    // HTTP client.
                    if (entry.getCode()
                            .equals(this.context.getSettingsStore().getProperty("system.property.id"))) {
                        spider = new InMemorySessionStorage(this.context);
                    } else {
                        spider = new SpiderImpl(this.context.getCacheManager().getHttpClient(),
                            entry.getName(),
                            entry.getCode(),
                            entry.getDescription());
                    }
                    this.spiders.put(entry.getKey(), spider);
                } else {
                    spider = this.spiders.get(entry.getKey());
                }
            }
        }
        return spider;
    }

    @Override
    public void removeByKey(Long key) {
        spiders.remove(key);
    }
}
