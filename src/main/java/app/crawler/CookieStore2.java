package app.crawler;

import java.util.List;

/**
 * The cookies of one crawl or login session. A cookie replaces the one of the same name, domain
 * and path; an expired cookie removes it.
 */
public interface CookieStore2 {

    void addCookie(AttributeSpec cookie);

    /**
     * A copy of the cookies held, in the order they were added.
     */
    List<AttributeSpec> getAttributes();

    /**
     * Adds each cookie of the list, as addCookie does: used to put back the cookies of an earlier
     * login that were kept in the cache.
     */
    void setCachedRules(List<AttributeSpec> rules);
}
