package app.crawler;

import java.util.List;

public interface ResultFetcher {

    int count();

    List<AttributeSpec> findAll(Cookie2 attribute, CookieSpec spec)
        throws ServiceException;

    void store(AttributeSpec attribute, CookieSpec spec)
        throws CrawlerException2;

    boolean exists(AttributeSpec attribute, CookieSpec spec);
    
    List<Cookie2> convert(List<AttributeSpec> attributes);
    
    Cookie2 createEmpty();
}
