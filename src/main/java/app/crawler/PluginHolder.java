package app.crawler;

import com.evsaro.plugin.UrlFetchPlugin;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * Holds the URL-fetch plugins of one config in a pool (commons-pool2 over UrlFetchPluginFactory):
 * setProperty(jar path, main class) names the plugin, getValue borrows an instance (made from the
 * shared plugin loader, else from the jar), setValue gives it back, and reset destroys the idle
 * ones (their destory hook runs).
 */
public class PluginHolder implements ValueHolder<UrlFetchPlugin> {

    private final ServiceContext context;
    private String className;
    private GenericObjectPool<UrlFetchPlugin> pool;

    public PluginHolder(ServiceContext context) {
        this.context = context;
    }

    /** A pooled plugin; IllegalStateException when it cannot be made. */
    @Override
    public UrlFetchPlugin getValue() {
        try {
            return pool().borrowObject();
        } catch (Exception e) {
            throw new IllegalStateException("URL-fetch plugin " + className + " cannot be made", e);
        }
    }

    /** Gives a borrowed plugin back to the pool. */
    @Override
    public void setValue(UrlFetchPlugin value) {
        if (value != null) {
            pool().returnObject(value);
        }
    }

    /** Names the plugin: property is the jar path, value the main class. */
    @Override
    public synchronized void setProperty(String property, String value) {
        if (pool != null) {
            pool.close();
        }
        this.className = value;
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setJmxEnabled(false);
        pool = new GenericObjectPool<UrlFetchPlugin>(new UrlFetchPluginFactory(context, property, value) {

            /** No plugin (create gives null) is a failed make, so nothing is pooled. */
            @Override
            public PooledObject<UrlFetchPlugin> makeObject() throws Exception {
                UrlFetchPlugin plugin = create();
                if (plugin == null) {
                    throw new ClassNotFoundException(value);
                }
                return wrap(plugin);
            }
        }, config);
    }

    @Override
    public void reset() {
        pool().clear();
    }

    private synchronized GenericObjectPool<UrlFetchPlugin> pool() {
        if (pool == null) {
            throw new IllegalStateException("No URL-fetch plugin named");
        }
        return pool;
    }
}
