package app.crawler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed plugins: the jars of the plugin folder (setting "plugin.dir", default
 * data/plugins) and the shared loader of their classes.
 */
public class PluginManager {

    private final ServiceContext context;

    private PluginClassLoader classLoader;

    public PluginManager(ServiceContext context) {
        this.context = context;
    }

    /** The plugin folder. */
    File getPluginFolder() {
        String dir = AppConfig.getInstance().getString("plugin.dir");
        return new File(dir == null || dir.trim().isEmpty() ? "data/plugins" : dir.trim());
    }

    /** The jars of the plugin folder, by name. */
    List<File> listJars() {
        List<File> jars = new ArrayList<File>();
        File[] files = getPluginFolder().listFiles((folder, name) -> name.toLowerCase().endsWith(".jar"));
        if (files != null) {
            java.util.Arrays.sort(files);
            jars.addAll(java.util.Arrays.asList(files));
        }
        return jars;
    }

    /**
     * The shared loader over the jars of the plugin folder (as they were when it was made; an
     * install or removal makes a new one), with the program's classes as its parent.
     */
    public synchronized PluginClassLoader getPluginClassLoader() {
        if (classLoader == null) {
            List<URL> urls = new ArrayList<URL>();
            for (File jar : listJars()) {
                try {
                    urls.add(jar.toURI().toURL());
                } catch (MalformedURLException e) {
                    ErrorLogger.logError(e);
                }
            }
            classLoader = new PluginClassLoader(urls.toArray(new URL[0]), PluginManager.class.getClassLoader());
        }
        return classLoader;
    }

    /** Lets the shared loader go; the next use makes a new one. */
    synchronized void resetClassLoader() {
        if (classLoader != null) {
            try {
                classLoader.close();
            } catch (IOException e) {
                ErrorLogger.logError(e);
            }
            classLoader = null;
        }
    }
}
