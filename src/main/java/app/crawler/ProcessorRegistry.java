package app.crawler;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the context and the current request of each thread, and lets the queue workers run once
 * started.
 */
public final class ProcessorRegistry {

    private static final ProcessorRegistry INSTANCE = new ProcessorRegistry();

    private final ThreadLocal<ServiceContext> context = new ThreadLocal<ServiceContext>();
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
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

    public HttpServletRequest getRequest() {
        return request.get();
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
