package app.crawler;

/**
 * The plugin configurations (items): list, add, change, remove, install from a plugin.
 */
public interface PluginApi {

    boolean pluginExists(Long id);

    /** A new configuration of the request's plugin. */
    Long installPlugin(PluginInstallRequest request);

    Long addPlugin(PluginInstallRequest request);

    Long updatePlugin(PluginInstallRequest request);

    /** Every configuration as JSON. */
    String getAll();

    Boolean removeById(Long id);

    boolean existsByName(Long id, String name);
}
