/*
 * Exposes plugin management as JSON-RPC methods that hand each call straight to the context's
 * plugin manager: list, remove by id, install local classes by name, and scan for local plugins.
 * The clientId argument is accepted by every method but never read.
 */
package app.crawler;

import java.io.Serializable;

/**
 * 任务插件
 */
public class PluginService extends AbstractJsonRpcService implements Serializable {
    private static final long serialVersionUID = -2493158270572058340L;
    private ServiceContext context;

    public PluginService(ServiceContext context) {
        this.context = context;
    }

    @Override
    protected ServiceContext getServiceContext() {
        return context;
    }

    /**
     * 插件查询
     */
    public String query(Long clientId) {
        return context.getPluginManager().listPlugins();
    }

    /**
     * 删除插件
     */
    public Boolean remove(Long clientId, Long id) {
        return context.getPluginManager().removePlugin(id);
    }

    /**
     * 安装本地插件
     */
    public Boolean installLocalPlugin(Long clientId, String[] className) {
        // The class names are passed through as given. The boolean result comes from the plugin
        // manager.
        return context.getPluginManager().installLocal(className);
    }

    /**
     * 扫描本地可安装插件
     */
    public String scanLocalPlugin(Long clientId) {
        return context.getPluginManager().scanLocal();
    }
}
