package app.crawler;

import lombok.Getter;
import lombok.Setter;

/**
 * HTTP request settings as the JSON-RPC clients send them. The clients name some values
 * otherwise than the settings do: charset is the login encoding, regions the user agent, target
 * URL the URL, counter the login check (above 0), type the cookie mode, method the (login)
 * method, url the login URL, headers the login headers, params the login URL parameters, rules
 * the login code, body the login code URL, extra the referer, and content (or cookies) the cookie.
 */
public class SiteRule {

    @Getter
    private final Long id;
    @Getter
    private final String name;
    private final String charset;
    private final String regions;
    private final String targetUrl;
    private final Integer counter;
    private final String comment;
    @Setter
    private String type;
    @Setter
    private String method;
    @Setter
    private String body;
    @Setter
    private String url;
    @Setter
    private String headers;
    @Setter
    private String cookies;
    @Setter
    private String params;
    @Setter
    private String rules;
    @Setter
    private String extra;
    @Setter
    private String content;

    public SiteRule(Long id, String name, String charset, String regions, String targetUrl, Integer counter,
            String comment) {
        this.id = id;
        this.name = name;
        this.charset = charset;
        this.regions = regions;
        this.targetUrl = targetUrl;
        this.counter = counter;
        this.comment = comment;
    }

    public String getUrl() {
        return targetUrl;
    }

    public String getUserAgent() {
        return regions;
    }

    public String getRemark() {
        return comment;
    }

    public String getMethod() {
        return method;
    }

    public String getReferer() {
        return extra;
    }

    public String getCookieGetMethod() {
        return type;
    }

    public Boolean getLoginCheck() {
        return counter != null && counter > 0;
    }

    public String getLoginCode() {
        return rules;
    }

    public String getLoginMethod() {
        return method;
    }

    public String getLoginUrl() {
        return url;
    }

    public String getLoginEncoding() {
        return charset;
    }

    public String getLoginHeaders() {
        return headers;
    }

    public String getLoginCodeUrl() {
        return body;
    }

    public String getLoginUrlParams() {
        return params;
    }

    public String getCookie() {
        return content != null ? content : cookies;
    }
}
