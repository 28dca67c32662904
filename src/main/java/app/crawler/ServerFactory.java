package app.crawler;

/**
 * Builds the JDO helper the services persist through.
 */
public interface ServerFactory {

    /**
     * @param name      the persistence unit name, or null for the settings of DataNucleusConfig
     * @param overrides settings that replace those of DataNucleusConfig, or null
     */
    ServerConfig createConfig(String name, java.util.Map<Object, Object> overrides);
}
