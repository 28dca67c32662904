package app.crawler;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a plugin configuration is made from: the plugin (or configuration) id, its name,
 * description, init parameters and category.
 */
@Getter
@AllArgsConstructor
public class PluginInstallRequest {

    private final Long pluginId;
    private final String name;
    private final String description;
    private final String initParam;
    private final Long category;
}
