package com.evsaro.plugin.bo;

import java.io.Serializable;
import java.util.Map;

/**
 * What a URL-fetch plugin is asked to fetch: the plugin's own settings (crawlerParams, such as
 * "timeout.connection"), extra request headers, the URL, and the Accept, User-Agent, Referer and
 * Cookie header values. Any of them may be null.
 */
public class UrlFetchPluginBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> crawlerParams;
    private final Map<String, String> headers;
    private final String url;
    private final String accept;
    private final String userAgent;
    private final String referer;
    private final String cookie;

    public UrlFetchPluginBo(Map<String, String> crawlerParams, Map<String, String> headers, String url,
            String accept, String userAgent, String referer, String cookie) {
        this.crawlerParams = crawlerParams;
        this.headers = headers;
        this.url = url;
        this.accept = accept;
        this.userAgent = userAgent;
        this.referer = referer;
        this.cookie = cookie;
    }

    public Map<String, String> getCrawlerParams() {
        return crawlerParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public String getAccept() {
        return accept;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getReferer() {
        return referer;
    }

    public String getCookie() {
        return cookie;
    }
}
