package app.crawler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the context, the current request, the cookie store and the crawled site of each thread, and lets the queue
 * workers run once started.
 */
public final class ProcessorRegistry {

    private static final ProcessorRegistry INSTANCE = new ProcessorRegistry();

    private final ThreadLocal<ServiceContext> context = new ThreadLocal<ServiceContext>();
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
    private final ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();
    private final ThreadLocal<CookieStore2> cookieStore = new ThreadLocal<CookieStore2>();
    private final ThreadLocal<Long> siteId = new ThreadLocal<Long>();
    private volatile boolean started;

    private ProcessorRegistry() {
    }

    public static ProcessorRegistry getInstance() {
        return INSTANCE;
    }

    /** Binds the context to the calling thread. */
    public void register(ServiceContext serviceContext) {
        context.set(serviceContext);
    }

    /** Binds the request being served, and its response, to the calling thread (null: unbinds). */
    public void bind(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        request.set(servletRequest);
        response.set(servletResponse);
    }

    /** Binds the cookie store of the crawl or login session the calling thread runs. */
    public void register(CookieStore2 store) {
        cookieStore.set(store);
    }

    /** The cookie store bound to the calling thread, or null. */
    public CookieStore2 getCookieStore() {
        return cookieStore.get();
    }

    /** Binds the site whose crawl the calling thread runs (null: none); its file downloads are the site's. */
    public void setSiteId(Long crawledSiteId) {
        siteId.set(crawledSiteId);
    }

    /** The site bound to the calling thread, or null. */
    public Long getSiteId() {
        return siteId.get();
    }

    public HttpServletRequest getRequest() {
        return request.get();
    }

    public HttpServletResponse getResponse() {
        return response.get();
    }

    /** Unbinds the context, request, response, cookie store and site of the calling thread. */
    public void shutdown() {
        context.remove();
        request.remove();
        response.remove();
        cookieStore.remove();
        siteId.remove();
    }

    /** From now on the queue workers run the tasks they take. */
    public void start() {
        started = true;
        Log2.info("Task processors started.");
    }

    /** From now on the queue workers run no task they take, until start is called again. */
    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
