package app.crawler;

/**
 * A cookie of RFC 2965, which also carries the comment URL (its label) and the ports it may be
 * sent to (its indexes).
 */
public interface Rule extends AttributeSpec {

    /**
     * The comment URL, or null.
     */
    String getLabel();

    /**
     * The ports the cookie may be sent to, or null for any port.
     */
    int[] getIndexes();
}
