/*
 * Two input checks. Each one trims the value, returns false on null, and tests a loose shape
 * rather than full standards syntax.
 */
package app.crawler;

import java.net.URI;
import java.net.URISyntaxException;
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

    /** Whether the value is an absolute http or https URL with a host. */
    public static boolean isValidUrl(String value) {
        if (value == null) {
            return false;
        }
        try {
            URI uri = new URI(value.trim());
            // A relative URI has no scheme and fails here. "http:foo" parses as an opaque URI with
            // no host, so it fails too.
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
