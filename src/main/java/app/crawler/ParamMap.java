package app.crawler;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * A plugin's settings, read from their properties text ("name=value" lines).
 */
public class ParamMap extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /** Adds the settings of the text; null adds none. */
    public void parse(String text) {
        if (text == null) {
            return;
        }
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        for (String name : properties.stringPropertyNames()) {
            put(name, properties.getProperty(name));
        }
    }
}
