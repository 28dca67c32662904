package app.crawler;

import org.apache.http.HeaderElement;

/**
 * An HTTP header, for instance a Set-Cookie header of a response or the Cookie header that a cookie
 * spec makes for a request. Header names compare ignoring case.
 */
public interface Cookie2 {

    String getName();

    String getValue();

    /**
     * The comma-separated elements of the value, each with its ";"-separated parameters.
     */
    HeaderElement[] getElements();
}
