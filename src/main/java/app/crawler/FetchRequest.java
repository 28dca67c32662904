package app.crawler;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * A configured plugin: its config id, name, main class, the URL of its jar and its settings.
 * The URL-fetch and file-save code name the same things by their own names (see the getters
 * below).
 */
@Data
public class FetchRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;
    private String name;
    private String mainclass;
    private String url;
    private Map<String, String> params;

    /** The plugin config id. */
    public Long getId() {
        return pluginId;
    }

    public String getPluginName() {
        return name;
    }

    public String getPluginUrl() {
        return url;
    }

    /** The main class, as the URL-fetch plugin runtime calls it. */
    public String getUrlFetchPlugin() {
        return mainclass;
    }

    public Map<String, String> getUrlFetchPluginArgs() {
        return params;
    }

    public String getUrlFetchPluginFilePath() {
        return url;
    }

    /** The main class, as the file-save runtime calls it. */
    public String getPluginClassName() {
        return mainclass;
    }

    public Map<String, String> getPluginParams() {
        return params;
    }

    public String getPluginPath() {
        return url;
    }
}
