package app.crawler;

import com.evsaro.crawler.model.Crawler_PluginConfigTable;

import java.util.List;

/**
 * The plugin configurations in the JDO datastore.
 */
public class PluginConfigDao {

    private final ServiceContext context;

    public PluginConfigDao(ServiceContext context) {
        this.context = context;
    }

    public boolean exists(Long id) {
        return findPluginConfig(id) != null;
    }

    public Crawler_PluginConfigTable findPluginConfig(Long id) {
        return context.getServerConfig().findById(Crawler_PluginConfigTable.class, id);
    }

    /** Stores a new configuration; returns its id. */
    public Long add(Crawler_PluginConfigTable config) {
        return context.getServerConfig().save(config).getId();
    }

    public List<Crawler_PluginConfigTable> findAll() {
        return context.getServerConfig().query(Crawler_PluginConfigTable.class, null);
    }

    /** Whether a configuration other than the one with id has the name. */
    public boolean isNameTaken(Long id, String name) {
        for (Crawler_PluginConfigTable config
                : context.getServerConfig().query(Crawler_PluginConfigTable.class, "name == :p0", name)) {
            if (!config.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
