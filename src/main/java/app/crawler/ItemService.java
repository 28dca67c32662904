/*
 * Offers JSON-RPC calls to list, remove, create, install and update plugin configurations through
 * the context's PluginApi. Writes check their arguments before calling the PluginApi. A null appId
 * or id raises a SystemException, and a blank or already used name raises a QueueException.
 */
package app.crawler;

import java.io.Serializable;

public class ItemService extends AbstractJsonRpcService implements Serializable {
	private static final long serialVersionUID = 125213884436824194L;

	private ServiceContext serviceContext;

	public ItemService(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	@Override
	protected ServiceContext getServiceContext() {
		return this.serviceContext;
	}

	public String query(Long appId) {
		return serviceContext.getPluginApi().getAll();
	}

	public Boolean remove(Long appId, Long id) {
		if (appId == null || id == null) {
			throw new SystemException(MessageResolver.getMessage("common.system.errors"));
		}
		
		return serviceContext.getPluginApi().removeById(id);
	}

	public Long create(Long appId, String name, String desc, String initParam, Long categoryId) {
		return install(appId, null, name, desc, initParam, categoryId);
	}

	/**
	 * A configuration of the installed plugin pluginId, which takes the plugin's type, main class
	 * and file; with a null pluginId, a bare configuration, as create makes.
	 */
	public Long install(Long appId, Long pluginId, String name, String desc, String initParam, Long categoryId) {
		if (appId == null) {
			throw new SystemException(MessageResolver.getMessage("common.system.errors"));
		}
		// A name of only whitespace counts as blank, the same as null.
		if (name == null || "".equals(name.trim())) {
			throw new QueueException(MessageResolver.getMessage("name.null"));
		}
		PluginApi pluginApi = serviceContext.getPluginApi();
		// Passes null as the id, unlike update, which passes the id of the plugin being changed.
		if (pluginApi.existsByName(null, name)) {
			throw new QueueException(MessageResolver.getMessage("isExist.name"));
		}
		PluginInstallRequest request = new PluginInstallRequest(pluginId, name, desc, initParam, categoryId);
		// create reaches this with a null pluginId and so goes to addPlugin; a given pluginId goes
		// to installPlugin.
		return pluginId == null ? pluginApi.addPlugin(request) : pluginApi.installPlugin(request);
	}

	public Long update(Long appId, Long id, String name, String desc, String initParam) {
		if (appId == null || id == null) {
			throw new SystemException(MessageResolver.getMessage("common.system.errors"));
		}

		if (name == null || "".equals(name.trim())) {
			throw new QueueException(MessageResolver.getMessage("name.null"));
		}
		PluginApi pluginApi = serviceContext.getPluginApi();
		if (pluginApi.existsByName(id, name)) {
			throw new QueueException(MessageResolver.getMessage("isExist.name"));
		}
		// Unlike install, the request is built with the plugin's own id and a null category.
		return pluginApi.updatePlugin(new PluginInstallRequest(id, name, desc, initParam, null));
	}

}
