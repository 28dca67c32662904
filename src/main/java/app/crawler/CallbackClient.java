package app.crawler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts crawl results back to the callback URL of the request that asked for them.
 */
public class CallbackClient {

    private final ServiceContext context;

    public CallbackClient(ServiceContext context) {
        this.context = context;
    }

    public CallbackSender createSender() {
        return new CallbackSender(context);
    }

    /**
     * Posts the request's parameters with params (params win) to url; returns the answer. A
     * failure is thrown as a CallbackException naming its cause.
     */
    public String sendRequest(CallbackRequest request, Map<String, String> params, String url) {
        Map<String, String> all = new LinkedHashMap<String, String>(request.getParams());
        all.putAll(params);
        try {
            return createSender().post(all, url);
        } catch (IOException e) {
            throw new CallbackException(e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }
}
