package app.crawler;

import org.apache.http.Header;
import org.apache.http.util.Args;

/**
 * Holds the headers of a message. Headers can be added, removed or updated.
 */
public class HttpHeaders {

    protected HeaderList headerStore = new HeaderList();

    /**
     * Checks if a certain header is present in this message. Header values are
     * ignored.
     *
     * @param name
     *            the header name to check for.
     * @return true if a header with this name is present.
     */
    public boolean containsHeader(final String name) {
        return headerStore.contains(name);
    }

    /**
     * Returns all the headers with a specified name of this message.
     *
     * @param name
     *            the name of the headers to return.
     * @return the headers with the given name.
     */
    public Header[] getHeaders(final String name) {
        return headerStore.getHeaders(name);
    }

    /**
     * Returns the first header with a specified name of this message.
     *
     * @param name
     *         the name of the header to return.
     * @return the first header with the given name.
     */
    public Header getFirstHeader(final String name) {
        return headerStore.getFirst(name);
    }

    /**
     * Returns the last header with a specified name of this message.
     *
     * @param name
     *         the name of the header to return.
     * @return the last header with the given name.
     */
    public Header getLastHeader(final String name) {
        return headerStore.getLast(name);
    }

    /**
     * Returns all the headers of this message.
     *
     * @return all the headers of this message
     */
    public Header[] getAllHeaders() {
        return headerStore.toArray();
    }

    /**
     * Adds a header to this message.
     *
     * @param header
     *            the header to add.
     */
    public void addHeader(final Header header) {
        headerStore.add(header);
    }

    /**
     * Sets a header on this message.
     *
     * @param header
     *            the header to set.
     */
    public void setHeader(final Header header) {
        headerStore.setHeader(header);
    }

    /**
     * Adds a header to this message.
     *
     * @param name
     *            the header name.
     * @param value
     *            the header value.
     */
    public void addHeader(final String name, final String value) {
        // Only the name is validated; the value is passed through unchecked.
        Args.notEmpty(name, "Header name");
        headerStore.add(new NamedValue2(name, value));
    }

    /**
     * Sets a header on this message.
     *
     * @param name
     *            the header name.
     * @param value
     *            the header value.
     */
    public void setHeader(final String name, final String value) {
        // Only the name is validated; the value is passed through unchecked.
        Args.notEmpty(name, "Header name");
        headerStore.setHeader(new NamedValue2(name, value));
    }

    /**
     * Replaces the headers of this message.
     *
     * @param headers
     *            headers to set.
     */
    public void setHeaders(final Header[] headers) {
        headerStore.setAll(headers);
    }

    /**
     * Removes a header from this message.
     *
     * @param header
     *            the header to remove.
     */
    public void removeHeader(final Header header) {
        headerStore.remove(header);
    }

    /**
     * Removes all headers with a certain name from this message.
     *
     * @param name
     *            The name of the headers to remove.
     */
    public void removeHeaders(final String name) {
        // A null name removes nothing instead of throwing.
        if (name == null) {
            return;
        }
        // Removal goes through the iterator so entries can be dropped while walking the store.
        // Matching ignores case, so "content-type" also removes "Content-Type".
        for (CookieIterator i = headerStore.enumerateAll(); i.hasNext(); ) {
            Header header = i.next();
            if (name.equalsIgnoreCase(header.getName())) {
                i.remove();
            }
        }
    }

    /**
     * Returns an iterator of all the headers.
     *
     * @return iterator of all headers
     */
    public CookieIterator getHeaderIterator() {
        // The iterator comes straight from the store, so removing through it changes this message,
        // as removeHeaders relies on.
        return headerStore.enumerateAll();
    }

    /**
     * Returns an iterator of the headers with a given name.
     *
     * @param name
     *         the name of the headers over which to iterate
     *
     * @return iterator over the matching headers
     */
    public CookieIterator getHeaderIteratorByName(final String name) {
        return headerStore.enumerateNamed(name);
    }

}
