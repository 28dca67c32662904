package app.crawler;

import java.util.Locale;

/**
 * Text normalising for keys that must compare alike.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** The text in lower case, trimmed; null stays null. */
    public static String normalize(String text) {
        return text == null ? null : text.toLowerCase(Locale.ROOT).trim();
    }
}
