package app.crawler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.LangUtils;

/**
 * The cookie store of a session, safe to share between threads. A cookie replaces the one of the
 * same name, domain and path (domain and path compared as kept, a missing path as "/"); an
 * expired cookie only removes that one, as a server deletes a cookie by sending it expired.
 */
public class CookieJar implements CookieStore2, Serializable {

    private static final long serialVersionUID = -3520470238911620457L;

    private final List<AttributeSpec> cookies = new ArrayList<AttributeSpec>();

    @Override
    public synchronized void addCookie(final AttributeSpec cookie) {
        if (cookie == null) {
            return;
        }
        for (final Iterator<AttributeSpec> it = cookies.iterator(); it.hasNext();) {
            if (sameCookie(it.next(), cookie)) {
                it.remove();
            }
        }
        if (!cookie.isExpired(new Date())) {
            cookies.add(cookie);
        }
    }

    private static boolean sameCookie(final AttributeSpec a, final AttributeSpec b) {
        return a.getName().equals(b.getName())
                && LangUtils.equals(a.getDomain(), b.getDomain())
                && pathOf(a).equals(pathOf(b));
    }

    private static String pathOf(final AttributeSpec cookie) {
        return cookie.getPath() == null ? "/" : cookie.getPath();
    }

    @Override
    public synchronized List<AttributeSpec> getAttributes() {
        return new ArrayList<AttributeSpec>(cookies);
    }

    @Override
    public void setCachedRules(final List<AttributeSpec> rules) {
        if (rules == null) {
            return;
        }
        for (final AttributeSpec cookie : rules) {
            addCookie(cookie);
        }
    }

    @Override
    public synchronized String toString() {
        return cookies.toString();
    }
}
