package app.crawler;

/**
 * The loader of a file-save plugin's jar (FileSaveDispatcher): a PluginJarClassLoader, so its
 * findClass gives null for a class the jar does not have.
 */
public class MiniClassLoader extends PluginJarClassLoader {

    public MiniClassLoader(ServiceContext context, String jarPath, ClassLoader parent) {
        super(context, jarPath, parent);
    }
}
