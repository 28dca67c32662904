package app.crawler;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Runs the login request that a site's HTTP request settings describe and gives the cookies it
 * got: the request goes to the URL given, with the settings' user agent (url), method
 * (ownerPlaceholder: "POST" sends address as the body) and headers (phoneBook), into the
 * cookie store of the calling thread.
 */
public class RequestFetcher {

    private final ServiceContext context;

    public RequestFetcher(ServiceContext context) {
        this.context = context;
    }

    public Map<String, String> fetch(CopyableRecord request, String url, String charset) {
        CookieStore2 cookies = ProcessorRegistry.getInstance().getCookieStore();
        HttpRequestConfig config = new HttpRequestConfig();
        config.setUrl(url);
        config.setUserAgent(request.getUrl());
        config.setFormParams(request.getPhoneBook());
        config.setCookieStore(cookies);
        config.setRetryCount(context.getRetryCount());
        config.setReadTimeout(context.getReadTimeout());
        config.setProxy(context.getProxy());
        try {
            if ("POST".equalsIgnoreCase(request.getOwnerPlaceholder())) {
                config.setBody(request.getAddress());
                context.getPageLoader().load(config);
            } else {
                context.getPageLoader().fetch(config);
            }
            return UrlRules.findValueMap(cookies, new URL(url));
        } catch (IOException e) {
            ErrorLogger.logError("Fetch " + url + " failure.", e);
            return null;
        }
    }
}
