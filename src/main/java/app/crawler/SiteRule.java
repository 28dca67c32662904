/*
 * The seven constructor values are final and fixed for the object's life, while the request and
 * login fields start null and are filled through Lombok setters. The getters then merge fields
 * into one view: a single method serves both the request and the login, and the cookie comes from
 * content first, else from cookies.
 */
package app.crawler;

import lombok.Getter;
import lombok.Setter;

/**
 * HTTP request settings as the JSON-RPC clients send them to SiteRuleService. The cookie is the
 * content, or else the cookies; the method serves the request and the login alike.
 */
public class SiteRule {

    @Getter
    private final Long id;
    @Getter
    private final String name;
    private final String loginEncoding;
    private final String userAgent;
    private final String url;
    private final Integer loginCheck;
    private final String remark;
    @Setter
    private String cookieGetMethod;
    @Setter
    private String method;
    @Setter
    private String loginCodeUrl;
    @Setter
    private String loginUrl;
    @Setter
    private String loginHeaders;
    @Setter
    private String cookies;
    @Setter
    private String loginUrlParams;
    @Setter
    private String loginCode;
    @Setter
    private String referer;
    @Setter
    private String content;

    /**
     * Sets only the final fields; method, cookies, content and the other settable fields stay null
     * until their setters are called.
     */
    public SiteRule(Long id, String name, String loginEncoding, String userAgent, String url, Integer loginCheck,
            String remark) {
        this.id = id;
        this.name = name;
        this.loginEncoding = loginEncoding;
        this.userAgent = userAgent;
        this.url = url;
        this.loginCheck = loginCheck;
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getRemark() {
        return remark;
    }

    public String getMethod() {
        return method;
    }

    public String getReferer() {
        return referer;
    }

    public String getCookieGetMethod() {
        return cookieGetMethod;
    }

    /**
     * Turns the stored number into a flag: null, 0 or a negative value give false, and 1 or more
     * give true, so a client sending 2 still enables the login check.
     */
    public Boolean getLoginCheck() {
        return loginCheck != null && loginCheck > 0;
    }

    public String getLoginCode() {
        return loginCode;
    }

    /**
     * Reads the same field as getMethod, so setting the method changes both.
     */
    public String getLoginMethod() {
        return method;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLoginEncoding() {
        return loginEncoding;
    }

    public String getLoginHeaders() {
        return loginHeaders;
    }

    public String getLoginCodeUrl() {
        return loginCodeUrl;
    }

    public String getLoginUrlParams() {
        return loginUrlParams;
    }

    /**
     * Any non-null content wins over cookies, even when cookies is also set.
     */
    public String getCookie() {
        return content != null ? content : cookies;
    }
}
