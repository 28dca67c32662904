package app.crawler;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where a crawl's results are posted back to, and the parameters posted with them.
 */
public class CallbackRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String callbackUrl;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }
}
