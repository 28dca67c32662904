package app.crawler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the context and the current request of each thread, and lets the queue workers run once
 * started.
 */
public final class ProcessorRegistry {

    private static final ProcessorRegistry INSTANCE = new ProcessorRegistry();

    private final ThreadLocal<ServiceContext> context = new ThreadLocal<ServiceContext>();
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
    private final ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();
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

    public HttpServletRequest getRequest() {
        return request.get();
    }

    public HttpServletResponse getResponse() {
        return response.get();
    }

    /** From now on the queue workers run the tasks they take. */
    public void start() {
        started = true;
        Log2.info("Task processors started.");
    }

    public boolean isStarted() {
        return started;
    }
}
