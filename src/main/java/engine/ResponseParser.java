package engine;

import app.crawler.CookieJar;

/**
 * The cookie store a harness fetch starts with: it takes the cookies the responses set (their
 * Set-Cookie headers) and gives them back to the requests that match them.
 */
public class ResponseParser extends CookieJar {

    private static final long serialVersionUID = 1L;
}
