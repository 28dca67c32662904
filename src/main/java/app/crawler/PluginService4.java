package app.crawler;

import com.evsaro.crawler.model.Crawler_PluginTable;

import java.util.List;

/**
 * Operations on plugin records: status updates, listing, lookup, deletion and registration.
 */
public interface PluginService4 {
	public boolean updatePluginStatus(Long id, String status);

	public List<Crawler_PluginTable> listPlugins();

	public Crawler_PluginTable findPlugin(Long pluginId);

	public boolean deletePlugin(Long pluginId);

	public void savePlugin(String pluginVersion, String jarUrl,
			String className, String classNameV, String classNameP, String name,
			String[] subs);
}
