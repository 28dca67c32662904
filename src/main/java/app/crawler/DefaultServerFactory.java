/*
 * Turns a persistence-unit name or a property map into a ServerConfig that wraps a JDO
 * PersistenceManagerFactory.
 */
package app.crawler;

import java.util.Map;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManagerFactory;

/**
 * Builds a DataNucleus PersistenceManagerFactory from '/datanucleus.properties'.
 */
public class DefaultServerFactory implements ServerFactory {

    @Override
    public ServerConfig createConfig(String name, Map<Object, Object> overrides) {
        PersistenceManagerFactory factory;
        // With a name, the overrides go to the named unit; without one, they are laid over the
        // DataNucleusConfig properties and replace any keys they share.
        if (name != null) {
            factory = JDOHelper.getPersistenceManagerFactory(overrides, name);
        } else {
            Map<Object, Object> properties = DataNucleusConfig.getInstance().asMap();
            if (overrides != null) {
                properties.putAll(overrides);
            }
            factory = JDOHelper.getPersistenceManagerFactory(properties);
        }
        return new ServerConfig(factory);
    }
}
