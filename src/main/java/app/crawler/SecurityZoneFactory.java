/*
 * RequestHandlerProvider that hands each request a new PatternResultFetcher built from the trusted
 * patterns given at construction. The two shorter constructors pass SECURITYLEVEL_DEFAULT to the
 * main one.
 */
package app.crawler;

public class SecurityZoneFactory implements RequestHandlerProvider {

    private final String[] trustedPatterns;

    public SecurityZoneFactory(String[] trustedPatterns,
                               SecurityLevel securityLevel) {
        this.trustedPatterns = trustedPatterns;
    }

    public SecurityZoneFactory(String[] trustedPatterns) {
        this(trustedPatterns, SecurityLevel.SECURITYLEVEL_DEFAULT);
    }

    public SecurityZoneFactory() {
        // With no arguments, a null pattern array is passed on to every fetcher this creates.
        this(null, SecurityLevel.SECURITYLEVEL_DEFAULT);
    }

    public enum SecurityLevel {

        SECURITYLEVEL_DEFAULT,
        SECURITYLEVEL_IE_MEDIUM
    }

    @Override
    public ResultFetcher createHandler(RequestInfo ctx) {
        // A new fetcher is made on every call; the same array reference is passed each time and is
        // not copied here.
        return new PatternResultFetcher(this.trustedPatterns);

    }

}
