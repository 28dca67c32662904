package app.crawler;

import java.util.Map;

/**
 * The system settings: save, query, reload, and clearing caches and site data.
 */
public interface SystemSettingsApi {

    void saveLocale(String timeZone, String language);

    void saveProperties(Map<String, String> properties);

    String queryProperties();

    void reloadSettings();

    /** Queues, per table name, a request that deletes the site's rows of that table. */
    void clearData(Long siteId, String[] tables);

    void clearCache();
}
