package app.crawler;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;

/**
 * Makes clients of the remote APIs of spider nodes: every call of the client goes over HTTP
 * (Hessian) to the given URL, with a 15 second connect timeout and the context's read timeout
 * (setting "http.read.timeout").
 */
public class RemoteServiceProxy {

    private static final int CONNECT_TIMEOUT = 15000;

    private final ServiceContext context;

    public RemoteServiceProxy(ServiceContext context) {
        this.context = context;
    }

    /**
     * A client of the API at the URL; a call to a node that does not answer throws a runtime
     * exception.
     */
    public <T> T getService(Class<T> api, String url) {
        HessianProxyFactory factory = new HessianProxyFactory();
        factory.setConnectTimeout(CONNECT_TIMEOUT);
        factory.setReadTimeout(context.getReadTimeout() * 1000L);
        try {
            return api.cast(factory.create(api, url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad node URL: " + url, e);
        }
    }
}
