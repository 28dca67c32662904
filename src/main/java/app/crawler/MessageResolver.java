package app.crawler;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages shown to users, from messages.properties; arguments fill {0}, {1} ...
 */
public final class MessageResolver {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

    private MessageResolver() {
    }

    /** The message of the key with the arguments; an unknown key gives the key itself. */
    public static String getMessage(String key, Object... args) {
        String pattern;
        try {
            pattern = BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    /** The pattern itself (not a key) with the arguments filled in. */
    public static String resolve(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }
}
