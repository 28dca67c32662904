package app.crawler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The application settings, read once from the class path file "/app.properties".
 */
public final class AppConfig {

    public static final String CONFIG_FILE = "/app.properties";

    private static volatile AppConfig instance;

    private final Properties properties;

    private AppConfig(Properties properties) {
        this.properties = properties;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    Properties properties = new Properties();
                    try {
                        properties = PropertyFiles.load(CONFIG_FILE);
                    } catch (IOException e) {
                        Log2.warn(CONFIG_FILE + " not found.");
                    }
                    instance = new AppConfig(properties);
                }
            }
        }
        return instance;
    }

    /**
     * A system property of the same name wins over the file.
     */
    public String getString(String key) {
        return System.getProperty(key, properties.getProperty(key));
    }

    public Integer getInteger(String key) {
        String value = getString(key);
        return value == null || value.trim().isEmpty() ? null : Integer.valueOf(value.trim());
    }

    /** "test", "production" ... from system.env. */
    public String getEnvironment() {
        return getString("system.env");
    }

    /** No queue.type means the JDO table queue; "jdbc" and "redis" choose the others. */
    public String getQueueType() {
        return getString("queue.type");
    }

    public Integer getQueueLimit() {
        return getInteger("queue.limit");
    }

    public int getBatchSize() {
        Integer size = getInteger("queue.batch.size");
        return size == null ? 15 : size;
    }

    /** Every "jdbc-0.*" setting, under its full name. */
    public Map<String, String> getJdbcProperties() {
        return withPrefix("jdbc-0.");
    }

    /** Every "queue.redis.*" setting, under its full name. */
    public Map<String, String> getRedisProperties() {
        return withPrefix("queue.redis.");
    }

    private Map<String, String> withPrefix(String prefix) {
        Map<String, String> map = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                map.put(name, getString(name));
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                map.put(name, System.getProperty(name));
            }
        }
        return map;
    }
}
