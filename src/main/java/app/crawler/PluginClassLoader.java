package app.crawler;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The shared loader of installed plugins: the jars of the plugin folder (PluginManager), over the
 * program's own classes. loadClass gives null, not an exception, for a class none of them has.
 */
public class PluginClassLoader extends URLClassLoader {

    public PluginClassLoader(URL[] jars, ClassLoader parent) {
        super(jars, parent);
    }

    /** The class, from the program or a plugin jar; null when neither has it. */
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        try {
            return super.loadClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
