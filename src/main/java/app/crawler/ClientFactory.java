package app.crawler;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;

/**
 * Makes clients of remote services: Java proxies whose calls go over HTTP to url, in Hessian.
 */
public final class ClientFactory {

    private ClientFactory() {
    }

    /**
     * A client of the service at url.
     *
     * @param overloadEnabled whether methods of the same name are told apart by their argument types
     * @param loader the class loader of the proxy (null: the interface's)
     */
    public static <T> T create(Class<T> api, String url, boolean overloadEnabled, ClassLoader loader)
            throws MalformedURLException {
        HessianProxyFactory factory = new HessianProxyFactory();
        factory.setOverloadEnabled(overloadEnabled);
        return api.cast(factory.create(api, url, loader == null ? api.getClassLoader() : loader));
    }
}
