package app.crawler;

import java.util.regex.Pattern;

/**
 * Checks of user input.
 */
public final class UrlUtil {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private UrlUtil() {
    }

    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value.trim()).matches();
    }
}
