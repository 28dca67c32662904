/*
 * Holds a typed value, with string property setting and a reset.
 */
package app.crawler;

public interface ValueHolder<T>
{
	public T getValue();
	public void setValue(T value);
	public void setProperty(String property, String value);
	public void reset();
}
