package app.crawler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Loads the classes of one plugin jar, named by its path: "file/NAME" (a file of the FileStore),
 * a URL ("file:/...", "http://..."), or a local path; a query ("?time=...") is left out of the
 * read. The jar's classes are kept in the ResourceStore under the full path, so a jar is read
 * once (a changed config has a new time, so its jar is read again).
 */
public class PluginJarClassLoader extends ClassLoader {

    private final ServiceContext context;

    private final String jarPath;

    public PluginJarClassLoader(ServiceContext context, String jarPath, ClassLoader parent) {
        super(parent);
        this.context = context;
        this.jarPath = jarPath;
    }

    /** The class from the jar (after the parent); null when the jar cannot be read or has no such class. */
    @Override
    public Class<?> findClass(String name) {
        Class<?> loaded = findLoadedClass(name);
        if (loaded != null) {
            return loaded;
        }
        byte[] bytes = classes().get(name);
        return bytes == null ? null : defineClass(name, bytes, 0, bytes.length);
    }

    /**
     * Classes of the jar that the plugin's classes refer to are found here too (the parent is
     * asked first).
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = null;
            try {
                found = getParent() == null ? null : getParent().loadClass(name);
            } catch (ClassNotFoundException e) {
                // not the parent's: the jar's own, or none
            }
            if (found == null) {
                found = findClass(name);
            }
            if (found == null) {
                throw new ClassNotFoundException(name);
            }
            if (resolve) {
                resolveClass(found);
            }
            return found;
        }
    }

    private Map<String, byte[]> classes() {
        if (jarPath == null) {
            return new HashMap<String, byte[]>();
        }
        Map<String, byte[]> classes = context.getResourceStore().loadResources(jarPath);
        if (classes == null) {
            try {
                classes = readJar();
            } catch (IOException | RuntimeException e) {
                ErrorLogger.logError("Plugin jar " + jarPath + " not read", e);
                return new HashMap<String, byte[]>();
            }
            context.getResourceStore().saveResources(jarPath, classes);
        }
        return classes;
    }

    /** The class files of the jar, by class name. */
    private Map<String, byte[]> readJar() throws IOException {
        String path = jarPath.indexOf('?') < 0 ? jarPath : jarPath.substring(0, jarPath.indexOf('?'));
        byte[] jar;
        if (path.startsWith("file/")) {
            jar = context.getFileStore().readFile(path.substring("file/".length()));
        } else if (path.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
            try (InputStream in = new URL(path).openStream()) {
                jar = in.readAllBytes();
            }
        } else {
            jar = Files.readAllBytes(Paths.get(path));
        }
        Map<String, byte[]> classes = new HashMap<String, byte[]>();
        try (JarInputStream in = new JarInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (JarEntry entry; (entry = in.getNextJarEntry()) != null;) {
                if (entry.getName().endsWith(".class")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    String name = entry.getName();
                    classes.put(name.substring(0, name.length() - ".class".length()).replace('/', '.'), bytes.toByteArray());
                }
            }
        }
        return classes;
    }
}
