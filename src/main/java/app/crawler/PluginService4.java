package app.crawler;

import com.evsaro.crawler.model.Crawler_PluginTable;

import java.util.List;

/**
 * Operations on plugin records: the name check, listing, lookup, deletion and registration.
 */
public interface PluginService4 {
	public boolean existsByName(Long id, String name);

	public List<Crawler_PluginTable> listPlugins();

	public Crawler_PluginTable findPlugin(Long pluginId);

	public boolean deletePlugin(Long pluginId);

	public void savePlugin(String path, String filename,
			String mainClass, String name, String type, String properties,
			String[] platform);
}
