/*
 * Creates, lists, updates and removes plugin configurations through the data access objects in the
 * service context. installPlugin copies the type, main class and filename from an existing plugin
 * record into a new config. addPlugin builds a config from the request alone. getAll returns every
 * config as JSON, using the configured date format for dates and a dedicated adapter for Text
 * values.
 */
package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_PluginConfigTable;
import com.evsaro.crawler.model.Crawler_PluginTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PluginService3 implements PluginApi {
    private ServiceContext context;
    
    public PluginService3(ServiceContext context){
        this.context = context;
    }

    @Override
    public boolean pluginExists(Long id) {
        return context.getPluginConfigDao().exists(id);
    }

    @Override
    public Long installPlugin(PluginInstallRequest request) {
        Long pluginId = request.getPluginId();
        Crawler_PluginTable table = this.context.getPluginDao().findPlugin(pluginId);
        // A missing plugin id aborts with QueueException before anything is written.
        if (table == null)
            throw new QueueException("Plugin not found,  id(" + pluginId + ")");

        String type = table.getType();
        String mainClass = table.getMainclass();
        Text initParam = null;
        // A null or empty init parameter is stored as no properties rather than as an empty Text.
        if (request.getInitParam() != null && !"".equals(request.getInitParam())) {
            initParam = new Text(request.getInitParam());
        }

        Date nowDate = new Date();
        // Both Date arguments are the same object, so the two dates of a new config are equal.
        Crawler_PluginConfigTable pluginConfig = new Crawler_PluginConfigTable(request.getName(), request.getDescription(), request.getCategory(), type, mainClass, initParam, nowDate, nowDate);
        pluginConfig.setPluginId(pluginId);
        pluginConfig.setFilename(table.getFilename());

        // Returns whatever id the config DAO's add produces for the new record.
        return this.context.getPluginConfigDao().add(pluginConfig);
    }

    /**
     * Unlike installPlugin, this config gets no type, main class, plugin id or filename.
     */
    @Override
    public Long addPlugin(PluginInstallRequest request) {
        String type = null;
        String mainClass = null;
        Text initParam = null;
        if (request.getInitParam() != null && !"".equals(request.getInitParam())) {
            initParam = new Text(request.getInitParam());
        }

        Date nowDate = new Date();
        Crawler_PluginConfigTable pluginConfig = new Crawler_PluginConfigTable(request.getName(), request.getDescription(), request.getCategory(), type, mainClass, initParam, nowDate, nowDate);
        return context.getPluginConfigDao().add(pluginConfig);
    }

    @Override
    public String getAll() {
        List<Crawler_PluginConfigTable> configs = context.getPluginConfigDao().findAll();
        // A null result is replaced by an empty list, so serialization always receives a list.
        if (configs == null) configs = new ArrayList<Crawler_PluginConfigTable>(0);

        JsonBuilder builder = new JsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateAdapter(this.context.getSettingsStore().getDateFormat()));
        builder.registerTypeAdapter(Text.class, new TextAdapter());
        builder.build();

        return TypeToken.toJsonWith(configs, builder);
    }

    @Override
    public boolean existsByName(Long id, String name) {
        return context.getPluginConfigDao().isNameTaken(id, name);
    }

    @Override
    public Boolean removeById(Long id) {
        context.getServerConfig().deleteById(Crawler_PluginConfigTable.class, id);
        // Returns true whenever deleteById returns without throwing.
        return true;
    }

    /** Changes the name, description and init parameters of the config with the request's id. */
    @Override
    public Long updatePlugin(PluginInstallRequest request) {
        // The request's plugin id is used here as the config's own id, not as the plugin record id
        // that installPlugin looks up.
        Crawler_PluginConfigTable config = context.getPluginConfigDao().findPluginConfig(request.getPluginId());
        if (config == null)
            throw new QueueException("Object with id \"" + request.getPluginId() + "\" not found ! ");
        config.setName(request.getName());
        config.setDescription(request.getDescription());
        // Same empty-to-null rule as installPlugin; type, main class, plugin id and creation date
        // are left untouched.
        config.setProperties(request.getInitParam() == null || "".equals(request.getInitParam()) ? null
                : new Text(request.getInitParam()));
        config.setUpdateDate(new Date());
        context.getServerConfig().update(config);
        return config.getId();
    }
}
