/*
 * Wraps the MemCache singleton so that each putCounted stores the value and bumps a companion
 * "<key>_COUNT" entry; for key "a", the first put leaves "a_COUNT" at 1 and the second leaves it
 * at 2.
 */
package app.crawler;

public class CountingStore implements CountingStoreApi {

    private static final String COUNT_SUFFIX = "_COUNT";

    @Override
    public Object get(Object key) {
        return MemCache.getInstance().get(key);
    }

    @Override
    public void putCounted(Object key, Object value) {
        Integer count = getCount(key);
        count = count + 1;
        MemCache memCache = MemCache.getInstance();
        memCache.put(key + COUNT_SUFFIX, count);
        memCache.put(key, value);
    }

    private Integer getCount(Object key) {
        Integer count = 0;
        Object c = get(key + COUNT_SUFFIX);
        if (c != null) {
            count = (Integer) c;
        }
        return count;
    }
}
