package engine;

import app.crawler.CookieStore2;
import app.crawler.CopyableRecord;
import app.crawler.ServiceContext;

import java.util.Map;

/**
 * Runs a request that HTTP request settings describe (CopyableRecord) and gives the cookies it got,
 * through the context's request settings (HttpRequestTableDao.execute).
 */
public class PageFetcher {

    private final ServiceContext context;

    public PageFetcher(ServiceContext context) {
        this.context = context;
    }

    /**
     * The cookies that the request to url left in the cookie store, by name (null when the fetch
     * failed); charset null takes the request's encoding.
     */
    public Map<String, String> fetchCookies(CopyableRecord request, CookieStore2 cookieStore, String url,
            String charset) {
        return context.getHttpRequestDao().execute(request, cookieStore, url,
                charset == null ? request.getEncoding() : charset);
    }
}
