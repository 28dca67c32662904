package app.crawler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account (sign-in) service, which is not part of this program: the profile of
 * the signed-in account. It holds no "morePermissions.*" grant; only a test's own call adds one.
 */
public class Account {

    private final Profile profile = new Profile();

    public Profile getProfile() {
        return profile;
    }

    /**
     * The account's profile values by name.
     */
    public static class Profile {

        private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        /** The value of the name; a name the profile lacks throws CacheMissException. */
        public Object getValue(String name) {
            Object value = values.get(name);
            if (value == null) {
                throw new CacheMissException(name);
            }
            return value;
        }

        void setValue(String name, Object value) {
            values.put(name, value);
        }
    }
}
