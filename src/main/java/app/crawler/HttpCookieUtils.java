/*
 * Helpers that fill a cookie jar either from a raw name=value cookie string or from Set-Cookie
 * response headers, plus a one-line cookie formatter for logs. For headers, storeCookies derives
 * the request origin from the URL. matchCookies then builds a parser from the rule matcher factory
 * and an iterator over the Set-Cookie headers. processCookies parses, validates and stores each
 * cookie, logging and skipping any that fail.
 */
package app.crawler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

public class HttpCookieUtils
{
    /**
     * Demo entry point: builds a jar from a sample cookie string and prints the UrlRules.findValue
     * result for a sample URL.
     */
    public static void main(String[] args) throws MalformedURLException
    {
        String cookieString = "auth=AUTH_TOKEN_PLACEHOLDER; PB3_SESSION=\"SESSION_PLACEHOLDER\"; V2EX_TAB=TAB_PLACEHOLDER; V2EX_LANG=zhcn; __utma=UTMA_PLACEHOLDER; __utmb=UTMB_PLACEHOLDER; __utmc=1; __utmz=UTMZ_PLACEHOLDER";
        CookieJar cookieStore = new CookieJar();
        addCookies(cookieStore, cookieString);
        String s = "http://www.v2ex.com/mission/daily";
        URL sourceUrl = new URL(s);
        System.out.println(UrlRules.findValue(cookieStore, sourceUrl));

    }

    public static void addCookies(CookieStore2 cookieStore, String cookieString)
    {
        if ((cookieStore == null) || (StringUtils.isBlank(cookieString)))
        {
            return;
        }
        // Splits pairs on ';' and each pair on its first '=' only, so values may contain '='.
        // Names are trimmed but values keep any surrounding spaces, and pairs without '=' are
        // ignored. For example, "a=1; b=x=y" stores a with "1" and b with "x=y".
        String[] cookies = cookieString.split(";");
        for (String aCookie : cookies)
        {
            String[] cookieSegs = aCookie.split("=", 2);
            if (cookieSegs.length == 2)
            {
                cookieStore
                        .addCookie(new BasicClientCookie(cookieSegs[0].trim(),
                                cookieSegs[1]));
            }
        }
    }

    public static void storeCookies(CookieStore2 cookieStore, URL sourceUrl,
            Header[] cookies)
    {
        // Null or empty header arrays return early, before sourceUrl is read.
        if ((cookies == null) || (cookies.length == 0))
        {
            return;
        }
        String host = sourceUrl.getHost();
        String path = sourceUrl.getPath();
        // The origin is marked secure only for the https protocol.
        boolean secure = "https".equals(sourceUrl.getProtocol());
        int port = getPortOrDefault(sourceUrl);
        CookieOrigin cookieOrigin = new CookieOrigin(host, port, path, secure);
        matchCookies(cookieStore, cookieOrigin, cookies);
    }

    public static void matchCookies(CookieStore2 cookieJar,
            CookieOrigin cookieOrigin, Header[] cookies)
    {
        RuleMatcherFactory factory = new RuleMatcherFactory();
        final ResultFetcher matcher = factory.create(null);
        CookieIterator cookieIter = new HeaderCookieIterator(cookies, "Set-Cookie");
        processCookies(cookieIter, matcher, cookieOrigin, cookieJar);
    }

    private static void processCookies(CookieIterator iter,
            ResultFetcher matcher, CookieOrigin cookieOrigin,
            CookieStore2 cookieJar)
    {
        while (iter.hasNext())
        {
            Header header = iter.next();
            try
            {
                // A header that fails to parse is logged and skipped, and the loop continues with
                // the next header.
                List<AttributeSpec> cookies = matcher.parse(header, cookieOrigin);
                for (AttributeSpec cookie : cookies)
                {
                    try
                    {
                        // validate() runs before addCookie(), so a cookie that fails validation never
                        // reaches the jar.
                        matcher.validate(cookie, cookieOrigin);
                        cookieJar.addCookie(cookie);
                    }
                    catch (ServiceException ex)
                    {
                        // Only the rejected cookie is dropped; the remaining cookies from the same
                        // header are still processed.
                        Log2.warn(ex.getMessage());
                    }
                }
            }
            catch (ServiceException ex)
            {
                Log2.warn(ex.getMessage());
            }
        }
    }

    private static int getPortOrDefault(URL sourceUrl)
    {
        // Uses the URL's explicit port or else its protocol default, for example 80 for an http
        // URL with no port.
        return sourceUrl.getPort() != -1 ? sourceUrl.getPort() : sourceUrl
                .getDefaultPort();
    }

    public static String formatCookie(AttributeSpec cookie)
    {
        StringBuilder buf = new StringBuilder();
        buf.append(cookie.getName());
        buf.append("=\"");
        String s = StringUtils.defaultString(cookie.getValue());
        // Values over 100 characters are cut to 100 and followed by "...", so a 150-character
        // value prints as its first 100 characters plus "..."; a null value prints as empty.
        if (s.length() > 100)
        {
            s = s.substring(0, 100) + "...";
        }
        buf.append(s);
        buf.append("\"");
        buf.append(", version:");
        buf.append(Integer.toString(cookie.getVersion()));
        buf.append(", domain:");
        buf.append(cookie.getDomain());
        buf.append(", path:");
        buf.append(cookie.getPath());
        buf.append(", expiry:");
        buf.append(cookie.getExpiry());
        return buf.toString();
    }
}
