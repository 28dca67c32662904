/*
 * Lets an object produce a copy of itself typed as T.
 */
package app.crawler;

public interface Copyable<T> {

	public T clone();
}
