package app.crawler;

/**
 * Whether a crawled page's rules found what they should; when not, why.
 */
public class RuleMatchResult {

    private final boolean error;
    private final String errorLog;

    public RuleMatchResult(boolean error, String errorLog) {
        this.error = error;
        this.errorLog = errorLog;
    }

    public boolean isError() {
        return error;
    }

    public String getErrorLog() {
        return errorLog;
    }
}
