package app.crawler;

/**
 * Cookie 头字段定义接口
 */
public interface CookieHeaders {

    /**
     * The Cookie request header.
     */
    String COOKIE_HEADER = "Cookie";

    /**
     * The Cookie2 request header.
     */
    String COOKIE2_HEADER = "Cookie2";

    /**
     * The Set-Cookie response header.
     */
    String SET_COOKIE_HEADER = "Set-Cookie";

    /**
     * The Set-Cookie2 response header.
     */
    String SET_COOKIE2_HEADER = "Set-Cookie2";

}
