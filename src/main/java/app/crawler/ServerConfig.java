package app.crawler;

import java.util.Collection;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

/**
 * The JDO helper: every service persists and queries through it.
 */
public class ServerConfig {

    private final PersistenceManagerFactory factory;

    public ServerConfig(PersistenceManagerFactory factory) {
        this.factory = factory;
    }

    /** A new manager; the caller closes it. */
    public PersistenceManager getPersistenceManager() {
        return factory.getPersistenceManager();
    }

    /** Makes the object persistent in a manager of its own. */
    public void insert(Object object) {
        PersistenceManager pm = getPersistenceManager();
        try {
            pm.makePersistent(object);
        } finally {
            pm.close();
        }
    }

    /** Deletes objects that the given manager loaded. */
    public void deleteAll(PersistenceManager pm, Collection<?> objects) {
        pm.deletePersistentAll(objects);
    }

    /** Closes the factory and its connection pool. */
    public void close() {
        if (!factory.isClosed()) {
            factory.close();
        }
    }
}
