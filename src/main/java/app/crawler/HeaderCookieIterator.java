package app.crawler;

import java.util.NoSuchElementException;

import org.apache.http.Header;

/**
 * Iterates over the headers of an array that have a given name (ignoring case), for instance the
 * Set-Cookie headers of a response. The array is not changed: remove is not supported.
 */
public class HeaderCookieIterator implements CookieIterator {

    private final Header[] headers;
    private final String name;
    private int next;

    /**
     * @param headers the headers, which may hold other names and nulls
     * @param name the header name to keep, or null for every header
     */
    public HeaderCookieIterator(final Header[] headers, final String name) {
        this.headers = headers == null ? new Header[0] : headers;
        this.name = name;
        this.next = find(-1);
    }

    private int find(final int from) {
        for (int i = from + 1; i < headers.length; i++) {
            if (headers[i] != null && (name == null || name.equalsIgnoreCase(headers[i].getName()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean hasNext() {
        return next >= 0;
    }

    @Override
    public Header next() {
        if (next < 0) {
            throw new NoSuchElementException("Iteration already finished.");
        }
        final Header header = headers[next];
        next = find(next);
        return header;
    }
}
