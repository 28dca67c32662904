package app.crawler;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.Args;

/**
 * Base of the cookies that the cookie specs make: name, value, domain, path, expiry, secure flag
 * and version, and the attributes as the Set-Cookie header gave them (names in lower case).
 */
public abstract class AbstractRule implements CookieAttributes, SetCookie, Cloneable, Serializable {

    private static final long serialVersionUID = 4172089326645571835L;

    private final String name;
    private final String value;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private String domain;
    private String path;
    private Date expiry;
    private boolean secure;
    private int version;

    /**
     * @param name the cookie name, not null
     * @param value the cookie value, which may be null
     */
    protected AbstractRule(final String name, final String value) {
        this.name = Args.notNull(name, "Name");
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public void setDomain(final String domain) {
        this.domain = domain == null ? null : domain.toLowerCase(Locale.ROOT);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(final String path) {
        this.path = path;
    }

    @Override
    public Date getExpiry() {
        return expiry;
    }

    @Override
    public void setExpiry(final Date expiry) {
        this.expiry = expiry;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public void setSecure(final boolean secure) {
        this.secure = secure;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setVersion(final int version) {
        this.version = version;
    }

    /**
     * A cookie with an expiry time outlives the session.
     */
    public boolean isAvailable() {
        return expiry != null;
    }

    @Override
    public boolean isExpired(final Date date) {
        Args.notNull(date, "Date");
        return expiry != null && expiry.getTime() <= date.getTime();
    }

    /**
     * Keeps an attribute as the header gave it; the name is kept in lower case.
     */
    public void setAttribute(final String name, final String value) {
        attributes.put(name.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public String getAttribute(final String name) {
        return attributes.get(name);
    }

    @Override
    public boolean supportsAttribute(final String name) {
        return attributes.containsKey(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final AbstractRule copy = (AbstractRule) super.clone();
        copy.attributes = new LinkedHashMap<String, String>(attributes);
        return copy;
    }

    @Override
    public String toString() {
        return "[version: " + version + "][name: " + name + "][value: " + value + "][domain: " + domain
                + "][path: " + path + "][expiry: " + expiry + "]";
    }
}
