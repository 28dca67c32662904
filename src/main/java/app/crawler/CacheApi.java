/*
 * Exposes the context's remote cache as JSON-RPC calls for reading an app's cached value,
 * resetting it, saving a map of entries and looking up one key. Each call goes straight to the
 * remote cache.
 */
package app.crawler;

import java.io.Serializable;
import java.util.Map;

public class CacheApi extends AbstractJsonRpcService implements Serializable {
	private static final long serialVersionUID = -8261728122759569180L;

	private ServiceContext serviceContext;

	public CacheApi(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	@Override
	protected ServiceContext getServiceContext() {
		return this.serviceContext;
	}

	public String getApi(Long version, Long appId) {
		return serviceContext.getRemoteCache().getCachedValue(appId);
	}

	/**
	 * 重置远程缓存
	 */
	public Boolean resetCache(Long version, Long appId) {
		serviceContext.getRemoteCache().reset(appId);
		return true;
	}

	/**
	 * 发送本地缓存信息至远程服务器缓存
	 */
	public Boolean save(Long version, Long appId, Long id, String key, String params) {
		// The anonymous subclass lets TypeToken resolve Map<String, String> as the target type of
		// the JSON.
		Map<String, String> caches = new TypeToken<Map<String, String>>() {
		}.fromJson(params);
		// A null or empty map skips the remote call and still reports true.
		if (caches != null && !caches.isEmpty()) {
			return serviceContext.getRemoteCache().saveCache(appId, id, key, caches);
		}
		return true;
	}

	public String query(Long version, Long appId, String key) {
		return serviceContext.getRemoteCache().findCache(appId, key);
	}

}
