package app.crawler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads URLs passed as request parameters.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /** The URL-encoded (UTF-8) text decoded; text that is not validly encoded is returned as it is. */
    public static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return encoded;
        }
    }
}
