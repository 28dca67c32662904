package app.crawler;

import com.evsaro.crawler.model.Crawler_PluginConfigTable;

/**
 * The plugin configs in the JDO datastore.
 */
public class PluginConfigDao {

    private final ServiceContext context;

    public PluginConfigDao(ServiceContext context) {
        this.context = context;
    }

    public Crawler_PluginConfigTable findPluginConfig(Long id) {
        return context.getServerConfig().findById(Crawler_PluginConfigTable.class, id);
    }
}
