package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_PluginConfigTable;
import com.evsaro.crawler.model.Crawler_PluginTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PluginService3 implements PluginApi {
    private ServiceContext storeProvider;
    
    public PluginService3(ServiceContext storeProvider){
        this.storeProvider = storeProvider;
    }

    @Override
    public boolean pluginExists(Long id) {
        return storeProvider.getPluginConfigDao().exists(id);
    }

    /**
     * Copies the type, main class and filename from the plugin record. An unknown plugin id throws
     * QueueException.
     */
    @Override
    public Long installPlugin(PluginInstallRequest request) {
        Long pluginId = request.getPluginId();
        Crawler_PluginTable table = this.storeProvider.getPluginDao().findById(pluginId);
        if (table == null)
            throw new QueueException("Plugin not found,  id(" + pluginId + ")");

        String className = table.getType();
        String mainClass = table.getMainclass();
        Text initParam = null;
        // A null or empty init param is stored as null rather than as empty Text.
        if (request.getInitParam() != null && !"".equals(request.getInitParam())) {
            initParam = new Text(request.getInitParam());
        }

        // The created and modified times share one Date, so they start equal.
        Date nowDate = new Date();
        Crawler_PluginConfigTable pluginConfig = new Crawler_PluginConfigTable(request.getName(), request.getDescription(), request.getCategory(), className, mainClass, initParam, nowDate, nowDate);
        pluginConfig.setPluginId(pluginId);
        pluginConfig.setFilename(table.getFilename());

        return this.storeProvider.getPluginConfigDao().install(pluginConfig);
    }

    /**
     * Unlike installPlugin, this config gets no class name, main class, plugin id or filename.
     */
    @Override
    public Long addConfig(PluginInstallRequest request) {
        String className = null;
        String mainClass = null;
        Text initParam = null;
        if (request.getInitParam() != null && !"".equals(request.getInitParam())) {
            initParam = new Text(request.getInitParam());
        }

        Date nowDate = new Date();
        Crawler_PluginConfigTable pluginConfig = new Crawler_PluginConfigTable(request.getName(), request.getDescription(), request.getCategory(), className, mainClass, initParam, nowDate, nowDate);
        return storeProvider.getPluginConfigDao().add(pluginConfig);
    }

    @Override
    public String exportConfigs() {
        List<Crawler_PluginConfigTable> configs = storeProvider.getPluginConfigDao().findAll();
        // A null result from findAll is exported as an empty list.
        if (configs == null) configs = new ArrayList<Crawler_PluginConfigTable>(0);

        JsonSerializerConfig builder = new JsonSerializerConfig();
        // Dates are written in the format from settings, and Text fields go through TextAdapter.
        builder.registerAdapter(Date.class, new DateAdapter(this.storeProvider.getSettings().getDateFormat()));
        builder.registerAdapter(Text.class, new TextAdapter());
        builder.initialize();

        return JsonHelper.toJson(configs, builder);
    }

    @Override
    public boolean isConfigNameTaken(Long pluginId, String lastConfigName) {
        return storeProvider.getPluginConfigDao().isNameTaken(pluginId, lastConfigName);
    }
}
