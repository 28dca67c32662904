/*
 * Keeps HTTP headers in insertion order in one ArrayList and compares names with equalsIgnoreCase,
 * so a lookup finds a name written in any case. add always appends, even when a header of that
 * name exists. setHeader replaces the first match in place or appends when none matches.
 * getHeaders, getFirst, getLast and getMergedHeader read duplicates back in different ways. copy
 * gives a new list holding the same Header objects. clone uses Object.clone, which copies fields
 * shallowly, so the clone refers to the same list.
 */
package app.crawler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Ordered list of Header entries in which names match ignoring case and several entries may share
 * a name. add and setHeader ignore null arguments.
 */
public class HeaderList implements Serializable, Cloneable {
    private static final long serialVersionUID = 2608834160639271617L;

    /**
     * Starts with capacity 16 and grows as needed; the field is final, so the list object itself
     * is never swapped.
     */
    private final List<Header> headers = new ArrayList<>(16);

    public void clear() {
        headers.clear();
    }

    public void add(final Header header) {
        if (header == null) {
            return;
        }
        headers.add(header);
    }

    public void remove(final Header header) {
        if (header == null) {
            return;
        }
        // Removes the first element the list considers equal to the argument, not every header
        // with the same name.
        headers.remove(header);
    }

    public void setHeader(final Header header) {
        if (header == null) {
            return;
        }
        // Only the first header with a matching name is replaced and later duplicates stay, e.g.
        // Accept: a, Accept: b then setHeader(Accept: c) leaves Accept: c, Accept: b.
        for (int i = 0; i < this.headers.size(); i++) {
            final Header current = this.headers.get(i);
            if (current.getName().equalsIgnoreCase(header.getName())) {
                this.headers.set(i, header);
                return;
            }
        }
        this.headers.add(header);
    }

    public void setAll(final Header[] headers) {
        // The list is cleared before the null check, so setAll(null) leaves it empty.
        clear();
        if (headers == null) {
            return;
        }
        Collections.addAll(this.headers, headers);
    }

    /**
     * Joins the values of all headers with the given name into one header, separated by ", ".
     */
    public Header getMergedHeader(final String name) {
        final Header[] headers = getHeaders(name);
        if (headers.length == 0) {
            return null;
        }
        // A single match is returned as the stored object; only two or more matches build a new
        // header.
        if (headers.length == 1) {
            return headers[0];
        }
        final StringBuilder value = new StringBuilder(128);
        value.append(headers[0].getValue());
        for (int i = 1; i < headers.length; i++) {
            value.append(", ");
            value.append(headers[i].getValue());
        }
        // The merged header is a new object named by the requested name lowercased in the English
        // locale, e.g. Via: a and via: b with name "Via" give via: "a, b".
        return new NamedValue2(name.toLowerCase(Locale.ENGLISH), value.toString());
    }

    public Header[] getHeaders(final String name) {
        final List<Header> headersFound = new ArrayList<>();
        for (int i = 0; i < this.headers.size(); i++) {
            final Header header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                headersFound.add(header);
            }
        }
        // Returns an empty array, never null, when no name matches.
        return headersFound.toArray(new Header[headersFound.size()]);
    }

    public Header getFirst(final String name) {
        for (int i = 0; i < this.headers.size(); i++) {
            final Header header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public Header getLast(final String name) {
        // Scanning from the end returns the most recently added header of that name.
        for (int i = this.headers.size() - 1; i >= 0; i--) {
            final Header header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public Header[] toArray() {
        return this.headers.toArray(new Header[this.headers.size()]);
    }

    public boolean contains(final String name) {
        for (int i = 0; i < this.headers.size(); i++) {
            final Header header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public CookieIterator enumerateAll() {
        // enumerateAll passes null as the name where enumerateNamed passes the name given; both
        // receive the backing list itself.
        return new HeaderEnumerator(this.headers, null);
    }

    public CookieIterator enumerateNamed(final String name) {
        return new HeaderEnumerator(this.headers, name);
    }

    /**
     * Builds a new list holding the same Header instances, so later adds and removes on either
     * list do not affect the other.
     */
    public HeaderList copy() {
        final HeaderList clone = new HeaderList();
        clone.headers.addAll(this.headers);
        return clone;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return this.headers.toString();
    }

}
