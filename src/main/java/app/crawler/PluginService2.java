/*
 * Stores, reads, lists and deletes plugin records in the datastore. The two readers load the
 * serialized properties and platform fields through a named fetch group and detach the results
 * before closing the persistence manager, so callers can read those fields afterwards. Deletion
 * also removes the stored plugin file when its filename is marked as file-store content.
 */
package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_PluginTable;

import java.util.Date;
import java.util.List;

import javax.jdo.FetchGroup;
import javax.jdo.PersistenceManager;

/**
 * <p>插件的增删改查操作</p>
 */
public final class PluginService2 implements PluginService4 {

	private ServiceContext context;
	public PluginService2(ServiceContext context) {
		this.context = context;
	}

	@Override
	public boolean existsByName(Long id, String name) {
		String query = "select from " + Crawler_PluginTable.class.getName()
				+ " where name==nameParam parameters String nameParam";
		List<Crawler_PluginTable> items = (List<Crawler_PluginTable>) context.getServerConfig()
				.query(query, name);
		// Returns true when a plugin other than id already has this name; a null id means any
		// match counts. For example, if only id 3 has the name "x", then (3, "x") gives false and
		// (4, "x") gives true.
		if (items == null || items.isEmpty()) {
			return false;
		}
		if (id == null) {
			return true;
		}
		for (Crawler_PluginTable model : items) {
			if (!model.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void savePlugin(String path, String filename, String mainClass, String name, String type, String properties,
			String[] platform) {
		Crawler_PluginTable model = new Crawler_PluginTable();
		model.setFilename(filename);
		model.setMainclass(mainClass);
		model.setName(name);
		// New plugins are saved with status "A", and the properties are wrapped as Text.
		model.setProperties(new Text(properties));
		model.setStatus("A");
		model.setType(type);
		model.setCreateDate(new Date());
		model.setPlatform(platform);
		model.setPath(path);
		context.getServerConfig().insert(model);
	}

	@Override
	public Crawler_PluginTable findPlugin(Long id) {
		ServerConfig dataConfig = context.getServerConfig();
		PersistenceManager pm = dataConfig.getPersistenceManager();
		Crawler_PluginTable plugin = null;
		try {
			// The "serializedField" group makes properties and platform load with the object.
			// Without it, those fields could be unavailable once the object is detached and pm is
			// closed.
			FetchGroup fg = pm.getFetchGroup(Crawler_PluginTable.class, "serializedField");
			fg.addMember("properties");
			fg.addMember("platform");
			pm.getFetchPlan().addGroup("serializedField");
			plugin = (Crawler_PluginTable) dataConfig.findById(pm, Crawler_PluginTable.class, id);
			if (plugin != null) {
				// The detached copy stays readable after the finally block closes pm.
				plugin = pm.detachCopy(plugin);
			}
		} finally {
			if (!pm.isClosed()) {
				pm.close();
			}
		}
		return plugin;
	}

	@Override
	public List<Crawler_PluginTable> listPlugins() {
		// Lists all plugins, newest first.
		String query = "select from " + Crawler_PluginTable.class.getName() + " order by createDate desc";
		List<Crawler_PluginTable> items = null;
		ServerConfig dataConfig = context.getServerConfig();
		PersistenceManager pm = dataConfig.getPersistenceManager();
		try {
			FetchGroup fg = pm.getFetchGroup(Crawler_PluginTable.class, "serializedField");
			fg.addMember("properties");
			fg.addMember("platform");
			pm.getFetchPlan().addGroup("serializedField");
			items = dataConfig.query(pm, query);
			if (items != null && !items.isEmpty()) {
				items = (List<Crawler_PluginTable>) pm.detachCopyAll(items);
			}
		} finally {
			if (!pm.isClosed()) {
				pm.close();
			}
		}
		return items;
	}

	@Override
	public boolean deletePlugin(Long id) {
		ServerConfig dataConfig = context.getServerConfig();
		Crawler_PluginTable plugin = dataConfig.findById(Crawler_PluginTable.class, id);
		if (plugin == null) {
			// A missing id raises QueueException instead of returning false. When a row exists,
			// the method always returns true.
			throw new QueueException("Object with id \"" + id + "\" not found ! ");
		}
		String filePath = plugin.getFilename();
		dataConfig.deleteById(Crawler_PluginTable.class, id);
		// The file is deleted only for filenames starting with "file/", and only after the row is
		// gone. The leading slash is kept, so "file/a.jar" becomes "/a.jar" for the file store.
		if (filePath.startsWith("file/")) {
			filePath = filePath.substring(filePath.indexOf("/"));
			context.getFileStore().deleteFile(filePath);
		}
		return true;
	}
}
