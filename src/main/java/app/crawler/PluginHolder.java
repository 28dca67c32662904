package app.crawler;

import com.evsaro.plugin.UrlFetchPlugin;

/**
 * Holds the URL-fetch plugin of one config: setProperty(jar URL, main class) names it, and the
 * first getValue makes it from the main class, which the program's class path must hold.
 * reset lets the plugin go (its destory hook runs).
 */
public class PluginHolder implements ValueHolder<UrlFetchPlugin> {

    private String jarUrl;
    private String className;
    private UrlFetchPlugin plugin;

    @Override
    public synchronized UrlFetchPlugin getValue() {
        if (plugin == null) {
            try {
                plugin = (UrlFetchPlugin) Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalStateException("URL-fetch plugin " + className + " (" + jarUrl + ") cannot be made", e);
            }
        }
        return plugin;
    }

    @Override
    public synchronized void setValue(UrlFetchPlugin value) {
        this.plugin = value;
    }

    @Override
    public synchronized void setProperty(String property, String value) {
        this.jarUrl = property;
        this.className = value;
    }

    @Override
    public synchronized void reset() {
        if (plugin != null) {
            plugin.destory();
            plugin = null;
        }
    }
}
