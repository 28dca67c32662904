package app.crawler;

import java.util.List;

/**
 * Joins cache keys into one value and splits it again.
 */
public final class KeyList {

    private static final String SEPARATOR = ",";

    private KeyList() {
    }

    public static String join(List<String> keys) {
        return String.join(SEPARATOR, keys);
    }

    public static String[] split(String keys) {
        return keys.isEmpty() ? new String[0] : keys.split(SEPARATOR);
    }
}
