/*
 * Cookie contract over HTTP headers: parse a header into AttributeSpec cookies for an origin,
 * validate and match them, format them back into headers, and report a version with its header.
 */
package app.crawler;

import java.util.List;

import org.apache.http.Header;

public interface ResultFetcher {

    int getVersion();

    List<AttributeSpec> parse(Header header, CookieOrigin origin)
        throws ServiceException;

    void validate(AttributeSpec cookie, CookieOrigin origin)
        throws CrawlerException2;

    boolean match(AttributeSpec cookie, CookieOrigin origin);
    
    List<Header> formatCookies(List<AttributeSpec> cookies);
    
    Header getVersionHeader();
}
