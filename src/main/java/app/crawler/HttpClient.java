package app.crawler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The service container's component for the HTTP client of the crawler; the container builds it
 * from the context. It has remote spider nodes fetch pages.
 */
public class HttpClient {

    private final ServiceContext context;

    public HttpClient(ServiceContext context) {
        this.context = context;
    }

    public ServiceContext getContext() {
        return context;
    }

    /**
     * The page at pageUrl as the spider node at nodeUrl (ending in "/") fetched it: a GET of the
     * node's "fetch?url=..." with the context's proxy and read timeout; an error status of the
     * node is an IOException.
     */
    public HttpResponse fetch(String nodeUrl, String pageUrl) throws IOException {
        HttpRequestConfig config = new HttpRequestConfig();
        config.setUrl(nodeUrl + "fetch?url=" + URLEncoder.encode(pageUrl, StandardCharsets.UTF_8.name()));
        config.setConnectTimeout(15000);
        config.setReadTimeout(context.getReadTimeout());
        config.setProxy(context.getProxy());
        return EncodingResolver.execute(config, "GET");
    }
}
