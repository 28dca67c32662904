package app.crawler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads and writes properties files that lie on the class path.
 */
public final class PropertyFiles {

    private PropertyFiles() {
    }

    /**
     * Loads a class path resource such as "/datanucleus.properties"; a missing one throws
     * IOException.
     */
    public static Properties load(String resource) throws IOException {
        InputStream in = PropertyFiles.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource + " not found.");
        }
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    /**
     * Writes the properties back to the file the class path resource was read from.
     */
    public static void store(String resource, Properties properties) {
        URL url = PropertyFiles.class.getResource(resource);
        if (url == null) {
            Log2.warn(resource + " not found.");
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(url.toURI()))) {
            properties.store(out, null);
        } catch (IOException | URISyntaxException e) {
            ErrorLogger.logError("Save '" + resource + "' failure.", e);
        }
    }
}
