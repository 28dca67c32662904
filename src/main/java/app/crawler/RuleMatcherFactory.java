package app.crawler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Gives the cookie spec of a cookie policy. Registered from the start, each sending all cookies of a
 * request in one Cookie header:
 * <ul>
 * <li>"best-match", the default: Netscape, RFC 2109 or RFC 2965 rules, whichever fits the
 * header ({@link BestMatchCookieSpec});</li>
 * <li>"compatibility": the lenient rules of browsers ({@link SecurityZoneFactory});</li>
 * <li>"netscape": the Netscape draft ({@link RequestHandlerFactory});</li>
 * <li>"rfc2109" and "rfc2965": those specifications alone.</li>
 * </ul>
 */
public class RuleMatcherFactory {

    public static final String BEST_MATCH = "best-match";
    public static final String COMPATIBILITY = "compatibility";
    public static final String NETSCAPE = "netscape";
    public static final String RFC_2109 = "rfc2109";
    public static final String RFC_2965 = "rfc2965";

    private final Map<String, RequestHandlerProvider> providers =
            Collections.synchronizedMap(new LinkedHashMap<String, RequestHandlerProvider>());

    public RuleMatcherFactory() {
        register(BEST_MATCH, info -> new BestMatchCookieSpec(null, true));
        register(COMPATIBILITY, new SecurityZoneFactory());
        register(NETSCAPE, new RequestHandlerFactory());
        register(RFC_2109, info -> new Rfc2109Spec(null, true));
        register(RFC_2965, info -> new Rfc2965Spec(null, true));
    }

    /**
     * Registers (or replaces) the spec maker of a policy; names compare ignoring case.
     */
    public void register(final String name, final RequestHandlerProvider provider) {
        providers.put(name.toLowerCase(Locale.ROOT), provider);
    }

    /**
     * Makes a new spec for the policy the request names.
     *
     * @param info the request's wishes, or null for the default policy, "best-match"
     * @throws IllegalStateException if no spec is registered under the policy's name
     */
    public ResultFetcher create(final RequestInfo info) {
        final String name = info == null || info.getCookiePolicy() == null
                ? BEST_MATCH : info.getCookiePolicy().toLowerCase(Locale.ROOT);
        final RequestHandlerProvider provider = providers.get(name);
        if (provider == null) {
            throw new IllegalStateException("Unsupported cookie policy: " + name);
        }
        return provider.createHandler(info);
    }
}
