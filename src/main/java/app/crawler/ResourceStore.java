/*
 * Contract for loading and saving a named map of byte arrays keyed by string.
 */
package app.crawler;

import java.util.Map;

public interface ResourceStore {

    Map<String, byte[]> loadResources(String name);

    void saveResources(String name, Map<String, byte[]> resourceMap);
}
