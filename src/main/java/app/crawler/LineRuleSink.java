package app.crawler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Public suffixes: the domains, such as "com" or "co.uk", under which anyone may register a name,
 * and for which no cookie may be set. A rule names a suffix ("co.uk") or, with "*.", every domain
 * one label below one ("*.ck"); an exception ("www.ck") takes a domain back out of a wildcard rule.
 * {@link LineRuleParser} fills it from a list, one rule a line.
 */
public class LineRuleSink {

    /** The list shipped in the classpath, read on first use. */
    private static final String LIST_RESOURCE = "public-suffixes.txt";

    private static LineRuleSink defaultList;

    private volatile Set<String> rules = new HashSet<String>();
    private volatile Set<String> exceptions = new HashSet<String>();

    public void setRules(final Collection<String> rules) {
        this.rules = lowerCase(rules);
    }

    public void setExceptions(final Collection<String> exceptions) {
        this.exceptions = lowerCase(exceptions);
    }

    private static Set<String> lowerCase(final Collection<String> names) {
        final Set<String> set = new HashSet<String>();
        for (final String name : names) {
            set.add(name.toLowerCase(Locale.ROOT));
        }
        return set;
    }

    /**
     * Tells whether the domain (a leading dot is ignored) is a public suffix.
     */
    public boolean isPublicSuffix(final String domain) {
        if (domain == null) {
            return false;
        }
        String name = domain.toLowerCase(Locale.ROOT);
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        if (name.isEmpty() || exceptions.contains(name)) {
            return false;
        }
        if (rules.contains(name)) {
            return true;
        }
        final int dot = name.indexOf('.');
        return dot > 0 && rules.contains("*" + name.substring(dot));
    }

    /**
     * The list shipped with the program (public-suffixes.txt in the classpath); empty, with a
     * warning in the log, if it cannot be read.
     */
    public static synchronized LineRuleSink getDefault() {
        if (defaultList == null) {
            final LineRuleSink sink = new LineRuleSink();
            try (InputStream in = LineRuleSink.class.getClassLoader().getResourceAsStream(LIST_RESOURCE)) {
                if (in == null) {
                    Log2.warn("Public suffix list " + LIST_RESOURCE + " not found.");
                } else {
                    new LineRuleParser(sink).parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (final IOException e) {
                ErrorLogger.logError("Public suffix list " + LIST_RESOURCE + " unreadable.", e);
            }
            defaultList = sink;
        }
        return defaultList;
    }
}
