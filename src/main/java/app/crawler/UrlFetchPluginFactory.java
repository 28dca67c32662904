/*
 * Pool factory for commons-pool2 that creates UrlFetchPlugin instances by class name and wraps
 * them as default pooled objects. When the pool destroys a plugin, the factory calls that plugin's
 * destory method. Activation and passivation do nothing, so a pooled plugin is handed out in the
 * state it was returned in.
 */
package app.crawler;

import com.evsaro.plugin.UrlFetchPlugin;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class UrlFetchPluginFactory extends BasePooledObjectFactory<UrlFetchPlugin> {

    private ServiceContext context;

    private String pluginPath;

    private String className;

    public UrlFetchPluginFactory(ServiceContext context, String pluginPath, String className) {
        this.context = context;
        this.pluginPath = pluginPath;
        this.className = className;
    }

    @Override
    public UrlFetchPlugin create() throws Exception {
        UrlFetchPlugin plugin = null;
        Class<?> clazz = null;
        PluginClassLoader parentLoader = context.getPluginManager().getPluginClassLoader();
        // The plugin manager's loader is tried first. Only if it gives null is a jar loader built
        // over pluginPath, with that loader as its parent. If the jar loader also gives null,
        // create returns null.
        clazz = parentLoader.loadClass(className);
        if (clazz == null) {
            PluginJarClassLoader loader = new PluginJarClassLoader(context, pluginPath, parentLoader);
            clazz = loader.findClass(className);
            if (clazz == null) {
                return null;
            }
        }
        try {
            // Instantiation or access errors are logged, and null is returned instead of an
            // exception.
            plugin = (UrlFetchPlugin) clazz.newInstance();
        } catch (InstantiationException e) {
            ErrorLogger.logError(e);
        } catch (IllegalAccessException e) {
            ErrorLogger.logError(e);
        }
        return plugin;
    }

    @Override
    public PooledObject<UrlFetchPlugin> wrap(UrlFetchPlugin value) {
        return new DefaultPooledObject<UrlFetchPlugin>(value);
    }

    @Override
    public void activateObject(PooledObject<UrlFetchPlugin> p) throws Exception {

    }

    @Override
    public void passivateObject(PooledObject<UrlFetchPlugin> p) throws Exception {
    }

    @Override
    public void destroyObject(PooledObject<UrlFetchPlugin> p) throws Exception {
        UrlFetchPlugin plugin = p.getObject();
        plugin.destory();
    }

}
