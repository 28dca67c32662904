package app.crawler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.evsaro.plugin.FileSavePlugin;
import com.evsaro.plugin.UrlFetchPlugin;

/**
 * The plugin manager: the plugins in the plugin folder (setting "plugin.dir", default
 * data/plugins), the plugin records installed from them, and the shared loader of their classes.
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
            Arrays.sort(files);
            jars.addAll(Arrays.asList(files));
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

    /** The plugin records, newest first, as a JSON list. */
    public String listPlugins() {
        return TypeToken.toJson(context.getPluginDao().listPlugins());
    }

    /** Removes the plugin record (a stored jar goes with it); an unknown id throws QueueException. */
    public Boolean removePlugin(Long id) {
        boolean removed = context.getPluginDao().deletePlugin(id);
        resetClassLoader();
        return removed;
    }

    /**
     * Installs the plugins of the plugin folder with these class names as plugin records (a name
     * already installed is kept as it is); false when one of them is in no jar of the folder.
     */
    public Boolean installLocal(String[] classNames) {
        List<String> wanted = new ArrayList<String>(Arrays.asList(classNames == null ? new String[0] : classNames));
        for (Map<String, String> plugin : findLocal()) {
            String className = plugin.get("className");
            if (wanted.remove(className) && !context.getPluginDao().existsByName(null, className)) {
                context.getPluginDao().savePlugin(plugin.get("jar"), plugin.get("url"), className, className,
                        plugin.get("type"), "", null);
            }
        }
        resetClassLoader();
        return wanted.isEmpty();
    }

    /**
     * The plugins of the plugin folder, as a JSON list: for each class of its jars that loads and
     * is a URL-fetch ("urlfetch") or file-save ("filesave") plugin, its jar, the jar's URL, its
     * class name and type.
     */
    public String scanLocal() {
        return TypeToken.toJson(findLocal());
    }

    private List<Map<String, String>> findLocal() {
        List<Map<String, String>> plugins = new ArrayList<Map<String, String>>();
        for (File jar : listJars()) {
            try (JarFile file = new JarFile(jar);
                    URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
                            PluginManager.class.getClassLoader())) {
                for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements();) {
                    String name = entries.nextElement().getName();
                    if (!name.endsWith(".class") || name.contains("$")) {
                        continue;
                    }
                    String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                    String type = pluginType(loader, className);
                    if (type != null) {
                        Map<String, String> plugin = new LinkedHashMap<String, String>();
                        plugin.put("jar", jar.getName());
                        plugin.put("url", jar.toURI().toString());
                        plugin.put("className", className);
                        plugin.put("type", type);
                        plugins.add(plugin);
                    }
                }
            } catch (IOException e) {
                ErrorLogger.logError("Plugin jar " + jar + " not read", e);
            }
        }
        return plugins;
    }

    /** "urlfetch", "filesave", or null for a class that is no plugin or does not load. */
    private static String pluginType(ClassLoader loader, String className) {
        try {
            Class<?> type = Class.forName(className, false, loader);
            if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                return null;
            }
            return UrlFetchPlugin.class.isAssignableFrom(type) ? "urlfetch"
                    : FileSavePlugin.class.isAssignableFrom(type) ? "filesave" : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
