package app.crawler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The system settings ("system.property.*"), kept in the class path file "/system.properties".
 */
public class SettingsStore {

    public static final String SETTINGS_FILE = "/system.properties";

    private Properties properties = new Properties();

    public SettingsStore() {
        reload();
    }

    /** Reads the settings file again. */
    public final synchronized void reload() {
        try {
            properties = PropertyFiles.load(SETTINGS_FILE);
        } catch (IOException e) {
            Log2.warn(SETTINGS_FILE + " not found.");
        }
    }

    public synchronized String getProperty(String name) {
        return properties.getProperty(name);
    }

    /** Sets one setting and saves the file. */
    public void put(String name, String value) {
        Map<String, String> one = new HashMap<String, String>();
        one.put(name, value);
        saveAll(one);
    }

    /** Sets the settings given (a null value removes one) and saves the file. */
    public synchronized void saveAll(Map<String, String> settings) {
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            if (entry.getValue() == null) {
                properties.remove(entry.getKey());
            } else {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        PropertyFiles.store(SETTINGS_FILE, properties);
    }

    /** A copy of every setting. */
    public synchronized Map<String, String> loadAll() {
        Map<String, String> all = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            all.put(name, properties.getProperty(name));
        }
        return all;
    }

    /** The date pattern of JSON exports: "system.property.dateFormat". */
    public String getDateFormat() {
        String format = getProperty("system.property.dateFormat");
        return format == null ? JsonBuilder.DEFAULT_DATE_FORMAT : format;
    }

    /** The time zone of the schedules: "system.property.timezone"; the JVM's when unset. */
    public java.util.TimeZone getTimeZone() {
        String zone = getProperty("system.property.timezone");
        return zone == null || zone.trim().isEmpty() ? java.util.TimeZone.getDefault()
                : java.util.TimeZone.getTimeZone(zone.trim());
    }
}
