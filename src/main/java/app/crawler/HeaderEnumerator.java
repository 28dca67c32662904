package app.crawler;

import java.util.List;
import java.util.NoSuchElementException;

import org.apache.http.Header;

/**
 * Iterates over the headers of a list, all of them or those of one name (ignoring case); remove
 * takes the last header returned out of the list.
 */
public class HeaderEnumerator implements CookieIterator {

    private final List<Header> headers;
    private final String name;
    /** Index of the next header to return, or -1 when none is left. */
    private int next;
    /** Index of the last header returned, or -1 after remove or before the first next. */
    private int last = -1;

    /**
     * @param headers the list to iterate over, which remove changes
     * @param name the header name to keep, or null for every header
     */
    public HeaderEnumerator(final List<Header> headers, final String name) {
        this.headers = headers;
        this.name = name;
        this.next = find(-1);
    }

    private int find(final int from) {
        for (int i = from + 1; i < headers.size(); i++) {
            if (name == null || name.equalsIgnoreCase(headers.get(i).getName())) {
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
        last = next;
        next = find(next);
        return headers.get(last);
    }

    @Override
    public void remove() {
        if (last < 0) {
            throw new IllegalStateException("No header to remove.");
        }
        headers.remove(last);
        if (next > last) {
            next--;
        }
        last = -1;
    }
}
