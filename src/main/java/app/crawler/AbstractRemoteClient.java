package app.crawler;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.net.Proxy;

/**
 * A client of a remote spider node: calls go over HTTP to the node's endpoint plus the API path,
 * through a Hessian proxy of the API interface. Running the client resets the node's cache.
 *
 * @param <T> the API interface
 */
public abstract class AbstractRemoteClient<T extends RemoteApi> implements Runnable {

    private final Proxy proxy;
    private final String url;
    private final Class<T> apiType;
    private T remoteApi;

    /**
     * @param proxy the HTTP proxy of the program; the calls go through the JVM's proxy settings
     * @param endpoint the node's address, such as "http://127.0.0.1:8081/"
     * @param apiType the API interface
     * @param apiPath the API's path under the endpoint
     */
    protected AbstractRemoteClient(Proxy proxy, String endpoint, Class<T> apiType, String apiPath) {
        this.proxy = proxy;
        this.apiType = apiType;
        this.url = endpoint.endsWith("/") ? endpoint + apiPath : endpoint + "/" + apiPath;
    }

    public Proxy getProxy() {
        return proxy;
    }

    /** The Hessian proxy of the API, made on first use. */
    protected synchronized T getRemoteApi() {
        if (remoteApi == null) {
            HessianProxyFactory factory = new HessianProxyFactory();
            factory.setOverloadEnabled(true);
            try {
                remoteApi = apiType.cast(factory.create(apiType, url));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Bad node URL: " + url, e);
            }
        }
        return remoteApi;
    }

    /** Resets the node's cache. */
    @Override
    public void run() {
        getRemoteApi().reset();
    }
}
