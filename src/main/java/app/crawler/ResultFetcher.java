package app.crawler;

import java.util.List;

import org.apache.http.Header;

public interface ResultFetcher {

    int count();

    List<AttributeSpec> findAll(Header attribute, CookieSpec spec)
        throws ServiceException;

    void store(AttributeSpec attribute, CookieSpec spec)
        throws CrawlerException2;

    boolean exists(AttributeSpec attribute, CookieSpec spec);
    
    List<Header> convert(List<AttributeSpec> attributes);
    
    Header createEmpty();
}
