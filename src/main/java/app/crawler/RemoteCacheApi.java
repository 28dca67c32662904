package app.crawler;

import java.util.Map;

/**
 * The cache API of a remote spider node ("_ah/remote/API202"): besides the node's own cache
 * (RemoteApi), the values its apps keep, by app and key.
 */
public interface RemoteCacheApi extends RemoteApi {

    /** Every key of the app with its values, as a JSON object. */
    String getCachedValue(Long appId);

    /** Adds the values under the key of the app, for the record with the id; true when kept. */
    Boolean saveCache(Long appId, Long id, String key, Map<String, String> caches);

    /** The values under the key of the app, as a JSON object; null when there are none. */
    String findCache(Long appId, String key);
}
