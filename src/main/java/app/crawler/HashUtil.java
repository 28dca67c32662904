package app.crawler;

/**
 * Helpers for equals and hashCode over fields that may be null.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * Folds the hash of the object (0 for null) into the seed.
     */
    public static int hash(final int seed, final Object obj) {
        return seed * 37 + (obj != null ? obj.hashCode() : 0);
    }

    /**
     * Equality that takes two nulls as equal.
     */
    public static boolean isEqual(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
