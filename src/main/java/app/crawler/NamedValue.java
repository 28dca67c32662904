package app.crawler;

/**
 * A name with a value, such as a form field or a parameter of a header element.
 */
public interface NamedValue {

    String getName();

    /**
     * The value, which may be null.
     */
    String getValue();
}
