/*
 * Wraps the shared MemCache singleton with a version counter for each key, so callers can update a
 * value only if nobody else has written it since they read it. Each key's counter is stored in the
 * same MemCache under the key's string plus "_COUNT". put and putIfVersion both raise the counter
 * by one before writing the value, and getVersioned reads it. A caller reads the counter with
 * getVersioned, then passes that VersionedValue to putIfVersion. get returns a shallow copy for
 * ArrayList, HashMap and Copyable values, so adding or removing entries on the result leaves the
 * cached container alone, though the elements are still shared.
 */
package app.crawler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cache with a per-key version counter
 */
public class ObjectCache implements CacheKey {

    /**
     * suffix of the counter key
     */
    private static final String COUNT_SUFFIX = "_COUNT";

    /**
     * Created lazily on the first getInstance call. It is volatile so that, under double-checked
     * locking, a thread that sees a non-null reference also sees a fully built object.
     */
    private static volatile ObjectCache instance;

    private ObjectCache() {
        // do nothing
    }

    public static CacheKey getInstance() {
        if (instance == null) {
            synchronized (ObjectCache.class) {
                if (instance == null) {
                    instance = new ObjectCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when MemCache has no entry. Otherwise the value passes through cloneValue, so
     * Integer counters come back as the same object.
     */
    @Override
    public Object get(Object key) {
        Object target = MemCache.getInstance().get(key);
        if (null == target) {
            return null;
        } else {
            /**
             * Creates and returns a copy of this object should give you a
             * new object which isn't the same instance of the original object,
             * but the two objects may refer share a common reference
             */
            return cloneValue(target);
        }
    }

    private Object cloneValue(Object o) {
        if (o instanceof ArrayList<?>) {
            return ((ArrayList<?>) o).clone();
        } else if (o instanceof HashMap<?, ?>) {
            return ((HashMap<?, ?>) o).clone();
        } else if (o instanceof Copyable) {
            return ((Copyable) o).clone();
        } else {
            return o;
        }
    }

    // can handle deep copy through serialization
    @SuppressWarnings("unused")
    private Object deepCopy(Object oldObj) {
        ObjectOutputStream output = null;
        ObjectInputStream input = null;
        try {
            // 序列化
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            output = new ObjectOutputStream(byteOutput);
            output.writeObject(oldObj);
            // 反序列化
            ByteArrayInputStream byteInput =
                    new ByteArrayInputStream(byteOutput.toByteArray());
            input = new ObjectInputStream(byteInput);
            // 将找出的对象返回
            return input.readObject();
        } catch (IOException e) {
            throw new RuntimeException("Clone Object failed in IO.", e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not found.", e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // ignore close failure
            }
        }
    }

    /**
     * Only the version is filled in. A key that was never written gives version 0, and
     * putIfVersion accepts that version while the key is still unwritten.
     */
    @Override
    public synchronized VersionedValue getVersioned(Object key) {
        Integer count = this.readCount(key);
        VersionedValue versionedValue = new VersionedValue();
        versionedValue.setVersion(count);
        return versionedValue;
    }

    /**
     * Writes without checking a version but still raises the counter, so any version read before
     * this put no longer matches in putIfVersion.
     */
    @Override
    public synchronized void put(Object key, Object value) {
        Integer count = this.readCount(key);

        int next = count.intValue() + 1;
        String countKey = key + COUNT_SUFFIX;

        MemCache cache = MemCache.getInstance();
        cache.put(countKey, Integer.valueOf(next));
        cache.put(key, value);
    }

    @Override
    public synchronized boolean putIfVersion(Object key,
        VersionedValue version,
        Object value) {
        String countKey = key + COUNT_SUFFIX;

        Integer count = this.readCount(key);
        // Example: getVersioned on a fresh key gives 0. putIfVersion with that 0 sets the counter
        // to 1 and stores the value. A second caller still holding 0 then gets false, and nothing
        // is stored.
        if (!version.getVersion().equals(count)) {
            return false;
        }
        int next = count.intValue() + 1;

        MemCache cache = MemCache.getInstance();
        cache.put(countKey, Integer.valueOf(next));
        cache.put(key, value);
        return true;
    }

    /**
     * A missing counter reads as 0. The synchronized callers already hold this instance's lock,
     * which is reentrant. The lock covers only calls made through this object, not other writers
     * of MemCache.
     */
    private synchronized Integer readCount(Object key) {
        Integer count = Integer.valueOf(0);
        String countKey = key + COUNT_SUFFIX;
        Object tmp = this.get(countKey);
        if (null != tmp) {
            count = (Integer) tmp;
        }
        return count;
    }
}
