package app.crawler;

import java.util.Map;

/**
 * The remote cache of the spider apps: each app's values are kept by the node it runs on, at
 * the node's cache API ("_ah/remote/API202", RemoteCacheApi over Hessian). An unknown app id
 * throws QueueException.
 */
public class RemoteCache {

    private static final String API_PATH = "_ah/remote/API202";

    private final ServiceContext context;

    public RemoteCache(ServiceContext context) {
        this.context = context;
    }

    public String getCachedValue(Long appId) {
        return node(appId).getCachedValue(appId);
    }

    public Boolean saveCache(Long appId, Long id, String key, Map<String, String> caches) {
        return node(appId).saveCache(appId, id, key, caches);
    }

    public String findCache(Long appId, String key) {
        return node(appId).findCache(appId, key);
    }

    /** Empties the cache of the node of the spider app: the values of its apps too. */
    public void reset(Long appId) {
        node(appId).reset();
    }

    /** The cache API of the node of the spider app. */
    private RemoteCacheApi node(Long appId) {
        SpiderSubmission app = context.getServerConfig().findById(SpiderSubmission.class, appId);
        if (app == null) {
            throw new QueueException("Object with id \"" + appId + "\" not found ! ");
        }
        String url = app.getUrl().endsWith("/") ? app.getUrl() : app.getUrl() + "/";
        return new RemoteServiceProxy(context).getService(RemoteCacheApi.class, url + API_PATH);
    }
}
