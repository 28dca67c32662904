/*
 * An immutable name/value pair for the HttpCore NameValuePair interface. The name must not be
 * null, but the value may be, and toString, equals and hashCode each handle a null value.
 */
package app.crawler;

import java.io.Serializable;

import org.apache.http.NameValuePair;
import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

public class NameValuePair2 implements Serializable, Cloneable, NameValuePair {

	private static final long serialVersionUID = -6437800749411518984L;
	private final String name;
	private final String value;

	public NameValuePair2(final String name, final String value) {
		// Args.notNull throws IllegalArgumentException for a null name, so every instance has a
		// usable name.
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
	public String toString() {
		// A null value prints as the bare name, so "a" (null value) and "a=" (empty value) stay
		// distinct.
		if (this.value == null) {
			return this.name;
		}
		// Exact capacity for name, "=", value: "id" and "42" give 2 + 1 + 2 = 5.
		final int len = this.name.length() + 1 + this.value.length();
		final StringBuilder buf = new StringBuilder(len);
		buf.append(this.name);
		buf.append("=");
		buf.append(this.value);
		return buf.toString();
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (object instanceof NameValuePair2) {
			final NameValuePair2 that = (NameValuePair2) object;
			// LangUtils.equals treats two null values as equal, matching the null handling in
			// hashCode.
			return this.name.equals(that.name)
					&& LangUtils.equals(this.value, that.value);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = LangUtils.hashCode(hash, this.name);
		hash = LangUtils.hashCode(hash, this.value);
		return hash;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Clone is safe since all fields are immutable
		return super.clone();
	}

}
