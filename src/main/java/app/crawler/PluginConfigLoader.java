/*
 * Builds the fetch request for a plugin config id, reading through the fetch cache first. On a
 * cache miss, it loads the config from the DAO, copies its properties into a parameter map and
 * adds a time query parameter taken from the update date. It then stores the result in the cache.
 * Each call gets the service context from the AppContextHolder instance.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_PluginConfigTable;

import java.util.HashMap;
import java.util.Map;

public abstract class PluginConfigLoader {

	public FetchRequest getPluginConfig(Long pluginId) {
		AppContextHolder holder = AppContextHolder.getInstance();
		ServiceContext context = holder.getServiceContext();

		FetchRequest request = null;

		try {
			request = context.getFetchCache().getFetchRequest(pluginId);
		} catch (CacheMissException e) {
			Log2.info(e.getMessage());
			request = loadPluginConfig(pluginId);
			// The loaded request is cached even when no config exists, so later calls get the same
			// empty request from the cache.
			context.getFetchCache().putFetchRequest(pluginId, request);
		}

		return request;
	}

	private FetchRequest loadPluginConfig(Long pluginConfigId) {
		AppContextHolder holder = AppContextHolder.getInstance();
		ServiceContext context = holder.getServiceContext();

		FetchRequest request = new FetchRequest();
		Crawler_PluginConfigTable pluginConfig = context.getPluginConfigDao().findPluginConfig(pluginConfigId);

		if (pluginConfig != null) {
			Map<String, String> paramMap = new HashMap<String, String>();
			if (pluginConfig.getProperties() != null) {
				String properties = pluginConfig.getProperties().getValue();
				ParamMap propMap = new ParamMap();
				propMap.parse(properties);
				String key;
				if (propMap != null) {
					// Keys are copied as strings into a plain map for the request.
					for (Object obj : propMap.keySet()) {
						key = obj.toString();
						paramMap.put(key, propMap.get(key));
					}
				}
			}
			String url = pluginConfig.getPluginUrl();
			String uri;
			// The update time in milliseconds becomes part of the URL, so the URL changes whenever
			// the config changes. For example, "p.jar" becomes "p.jar?time=<millis>", while
			// "p.jar?a=1" becomes "p.jar?a=1&time=<millis>".
			if (url.indexOf('?') != -1) {
				uri = url + "&time=" + pluginConfig.getUpdateDate().getTime();
			} else {
				uri = url + "?time=" + pluginConfig.getUpdateDate().getTime();
			}
			String mainclass = pluginConfig.getMainclass();

			request.setName(pluginConfig.getName());
			request.setMainclass(mainclass);
			request.setUrl(uri);
			request.setParams(paramMap);
			request.setPluginId(pluginConfigId);
		}
		return request;
	}
}
