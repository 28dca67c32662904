package app.crawler;

/**
 * The lenient cookie spec of browsers: Netscape parsing and Cookie header, but a cookie may set any
 * domain that holds the origin's host (no public suffix though) and any path.
 */
public class PatternResultFetcher extends NetscapeSpec {

    /**
     * @param datePatterns the patterns of the expires attribute, or null for those of HttpDateUtils
     */
    public PatternResultFetcher(final String[] datePatterns) {
        super(datePatterns, false);
    }

    @Override
    public String toString() {
        return "compatibility";
    }
}
