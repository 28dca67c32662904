/*
 * Serializable, cloneable HTTP header holding a fixed name and value, parsing the value into
 * header elements on each request.
 */
package app.crawler;

import java.io.Serializable;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.util.Args;

public class NamedValue2 implements Serializable, Cloneable, Header {
	private static final long serialVersionUID = -5427236326487562174L;
	private final String name;
	private final String value;

	/**
	 * Creates new instance.
	 *
	 * @param name
	 *            the element name
	 * @param value
	 *            the element value
	 */
	public NamedValue2(final String name, final String value) {
		super();
		// The name is required and rejected when null; the value may be null.
		this.name = Args.notNull(name, "Name");
		this.value = value;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public HeaderElement[] getElements() {
		// A null value yields an empty element array instead of parsing; otherwise the default
		// header value parser is used.
		if (this.value != null) {
			return BasicHeaderValueParser
					.parseElements(this.value, null);
		} else {
			return new HeaderElement[] {};
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A shallow copy is enough because both fields are final strings.
		return super.clone();
	}

}
