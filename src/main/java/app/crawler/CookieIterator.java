package app.crawler;

import java.util.Iterator;

import org.apache.http.Header;

/**
 * Iterates over headers; remove, where supported, takes the last header returned out of the list
 * it came from.
 */
public interface CookieIterator extends Iterator<Header> {
}
