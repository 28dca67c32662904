/*
 * Empties the service context's cache map on every retry event it handles, ignoring the event's
 * contents.
 */
package app.crawler;

/**
 * 缓存重置监听器
 */
public final class CacheResetListener implements RetryListener {

    private ServiceContext context;

    public CacheResetListener(ServiceContext context) {
        this.context = context;
    }

    @Override
    public void handle(Event e) {
        context.getCacheMap().clear();
    }
}
