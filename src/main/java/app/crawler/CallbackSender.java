package app.crawler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts parameters as a form to a callback URL and returns the answer.
 */
public class CallbackSender {

    private final ServiceContext context;

    public CallbackSender(ServiceContext context) {
        this.context = context;
    }

    /** Posts params (null values left out) to url; returns the body of the answer. */
    public String post(Map<String, String> params, String url) throws IOException {
        HttpRequestConfig config = new HttpRequestConfig();
        config.setUrl(url);
        config.setBody(form(params));
        config.setRetryCount(context.getRetryCount());
        config.setReadTimeout(context.getReadTimeout());
        config.setProxy(context.getProxy());
        return context.getPageLoader().load(config).getName();
    }

    static String form(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
