package app.crawler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.FetchPlan;
import javax.jdo.JDOHelper;
import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Query;
import javax.jdo.Transaction;

/**
 * The JDO helper: every service persists and queries through it.
 */
public class ServerConfig {

    private final PersistenceManagerFactory factory;

    public ServerConfig(PersistenceManagerFactory factory) {
        this.factory = factory;
    }

    /** A new manager that loads and detaches every field; the caller closes it. */
    public PersistenceManager getPersistenceManager() {
        PersistenceManager pm = factory.getPersistenceManager();
        pm.getFetchPlan().setGroup(FetchPlan.ALL);
        return pm;
    }

    /** Makes the object persistent; it keeps its values, and gets its id. */
    public void insert(Object object) {
        PersistenceManager pm = getPersistenceManager();
        pm.setDetachAllOnCommit(true);
        Transaction tx = pm.currentTransaction();
        try {
            tx.begin();
            pm.makePersistent(object);
            tx.commit();
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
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

    /**
     * Drops from the factory's cache of stored objects the one of the type with the id, every one
     * of the type when id is null, every object when type is null: they are read afresh.
     */
    public void evict(Class<?> type, Long id) {
        PersistenceManager pm = getPersistenceManager();
        try {
            if (type == null) {
                factory.getDataStoreCache().evictAll();
            } else if (id == null) {
                factory.getDataStoreCache().evictAll(true, type);
            } else {
                factory.getDataStoreCache().evict(pm.newObjectIdInstance(type, id));
            }
        } finally {
            pm.close();
        }
    }

    /** Stores a new object (see insert) and returns it, with its id. */
    public <T> T save(T object) {
        insert(object);
        return object;
    }

    /** The object of the type with the id, detached; null when there is none. */
    public <T> T findById(Class<T> type, Long id) {
        if (id == null) {
            return null;
        }
        PersistenceManager pm = getPersistenceManager();
        try {
            return pm.detachCopy(pm.getObjectById(type, id));
        } catch (JDOObjectNotFoundException e) {
            return null;
        } finally {
            pm.close();
        }
    }

    /**
     * Writes every persistent field of the object over the stored object with the same id
     * (the "id" field); returns the stored object, detached, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T update(T object) {
        PersistenceManager pm = getPersistenceManager();
        Transaction tx = pm.currentTransaction();
        try {
            tx.begin();
            T stored;
            try {
                stored = (T) pm.getObjectById(object.getClass(), fieldValue(object, "id"));
            } catch (JDOObjectNotFoundException e) {
                return null;
            }
            for (Field field : object.getClass().getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.getName().startsWith("jdo") || field.getName().startsWith("dn")
                        || "id".equals(field.getName())) {
                    continue;
                }
                JDOHelper.makeDirty(stored, field.getName());
                field.setAccessible(true);
                field.set(stored, field.get(object));
                JDOHelper.makeDirty(stored, field.getName());
            }
            pm.flush();
            T copy = pm.detachCopy(stored);
            tx.commit();
            return copy;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
            pm.close();
        }
    }

    private static Object fieldValue(Object object, String name) throws IllegalAccessException {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(object.getClass() + " has no " + name, e);
        }
    }

    public void deleteById(Class<?> type, Long id) {
        PersistenceManager pm = getPersistenceManager();
        try {
            pm.deletePersistent(pm.getObjectById(type, id));
        } catch (JDOObjectNotFoundException e) {
            // already gone
        } finally {
            pm.close();
        }
    }

    /**
     * The objects of the type that pass the JDOQL filter (null: all), with the filter's
     * parameters (":p0", ":p1" ...) given in order; detached.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> query(Class<T> type, String filter, Object... params) {
        PersistenceManager pm = getPersistenceManager();
        try {
            Query query = filter == null ? pm.newQuery(type) : pm.newQuery(type, filter);
            return new ArrayList<T>(pm.detachCopyAll((Collection<T>) query.executeWithArray(params)));
        } finally {
            pm.close();
        }
    }

    /** How many objects of the type pass the filter. */
    public long count(Class<?> type, String filter, Object... params) {
        PersistenceManager pm = getPersistenceManager();
        try {
            Query query = filter == null ? pm.newQuery(type) : pm.newQuery(type, filter);
            query.setResult("count(this)");
            return (Long) query.executeWithArray(params);
        } finally {
            pm.close();
        }
    }

    /** Deletes the objects of the type that pass the filter; returns how many. */
    public long deleteAll(Class<?> type, String filter, Object... params) {
        PersistenceManager pm = getPersistenceManager();
        try {
            Query query = filter == null ? pm.newQuery(type) : pm.newQuery(type, filter);
            return query.deletePersistentAll(params);
        } finally {
            pm.close();
        }
    }

    /**
     * The objects a single-string JDOQL query selects, with its parameters in order; persistent
     * ones detached, values (such as "select id") as they are.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public List query(String jdoql, Object... params) {
        PersistenceManager pm = getPersistenceManager();
        try {
            List result = new ArrayList();
            for (Object found : (Collection) pm.newQuery(jdoql).executeWithArray(params)) {
                result.add(JDOHelper.isPersistent(found) ? pm.detachCopy(found) : found);
            }
            return result;
        } finally {
            pm.close();
        }
    }

    /** The object of the type with the id in the given manager; null when there is none. */
    public Object findById(PersistenceManager pm, Class<?> type, Long id) {
        try {
            return pm.getObjectById(type, id);
        } catch (JDOObjectNotFoundException e) {
            return null;
        }
    }

    /** The objects a single-string JDOQL query selects in the given manager, with its parameters. */
    @SuppressWarnings("rawtypes")
    public List query(PersistenceManager pm, String jdoql, Object... params) {
        return (List) pm.newQuery(jdoql).executeWithArray(params);
    }

    /**
     * Runs a single-string JDOQL statement and returns its result; "delete from X where ..."
     * deletes the objects "select from X where ..." selects and returns how many.
     */
    public Object executeSql(String jdoql) {
        PersistenceManager pm = getPersistenceManager();
        try {
            Matcher delete = Pattern.compile("(?is)^\\s*delete\\s+from\\s+(.*)$").matcher(jdoql);
            if (delete.find()) {
                return pm.newQuery("SELECT FROM " + delete.group(1)).deletePersistentAll();
            }
            return pm.newQuery(jdoql).execute();
        } finally {
            pm.close();
        }
    }

    /** The objects from index from (inclusive) to to (exclusive) that the JDOQL query selects in the given manager. */
    @SuppressWarnings("rawtypes")
    public List queryList(PersistenceManager pm, String jdoql, long from, long to) {
        Query query = pm.newQuery(jdoql);
        query.setRange(from, to);
        return (List) query.execute();
    }
}
