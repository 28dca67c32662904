/*
 * Picks RFC 2965, RFC 2109 or Netscape cookie handling on each call, delegating all real work to
 * the chosen handler. Each handler is built lazily on first use from the shared date patterns and
 * single-header flag, then kept in a field and reused by later calls. Parsing chooses from the
 * header's elements and name. Validation and matching choose from one cookie's version and type.
 * Formatting chooses from the lowest version across the whole list and whether every cookie is a
 * MutableRule.
 */
package app.crawler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.message.BufferedHeader;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

/**
 * 混合 Cookie 解析类
 * 
 * <p>根据Cookie版本选择 Rfc2965Spec、Rfc2109Spec 或 NetscapeSpec 进行解析。</p>
 * 
 * @see Rfc2965Spec
 * @see Rfc2109Spec
 * @see NetscapeSpec
 */
public class BestMatchCookieSpec implements ResultFetcher {

	/**
	 * Holds a private copy of the caller's array, taken at construction, so later changes to that
	 * array do not reach the handlers; it may be null.
	 */
	private final String[] datePatterns;
	private final boolean singleHeader;

	/**
	 * These handler fields stay null until their getter first runs, so code should read them only
	 * through the getters.
	 */
	private Rfc2965Spec rfc2965Spec;
	private Rfc2109Spec rfc2109Spec;
	private NetscapeSpec netscapeSpec;

	/**
     * 根据构造参数 datePatterns 和 singleHeader 生成 BestMatchCookieSpec 实例
     *
     * @param datePatterns Cookie 日期格式
     * @param singleHeader Cookie 请求头类型
     */
    public BestMatchCookieSpec(String[] datePatterns, boolean singleHeader) {
		// The clone keeps this spec independent of the caller's array, and a null input stays null
		// rather than failing.
		this.datePatterns = datePatterns == null ? null : datePatterns.clone();
		this.singleHeader = singleHeader;
	}

    /**
     * 根据构造参数生成 BestMatchCookieSpec 实例
     */
    public BestMatchCookieSpec() {
    	// Delegates with no date patterns and singleHeader set to false.
    	this(null, false);
    }

    /*
     * 获取 Rfc2965Spec Cookie 解析类
     */
	private Rfc2965Spec getRfc2965Spec() {
    	// The handler is created at most once per getter path and reused by every later parse,
    	// validate, match or format call.
    	if (rfc2965Spec == null) {
    		rfc2965Spec = new Rfc2965Spec(datePatterns, singleHeader);
    	}
    	return rfc2965Spec;
	}

	/*
     * 获取 Rfc2109Spec Cookie 解析类
     */
    private Rfc2109Spec getRfc2109Spec() {
    	if (rfc2109Spec == null) {
    		rfc2109Spec = new Rfc2109Spec(datePatterns, singleHeader);
    	}
    	return rfc2109Spec;
    }

    /*
     * 获取 NetscapeSpec Cookie 解析类
     */
    private NetscapeSpec getNetscapeSpec() {
    	if (netscapeSpec == null) {
    		// The Netscape handler is built from the date patterns alone; singleHeader is not
    		// passed to it.
    		netscapeSpec = new NetscapeSpec(datePatterns);
    	}
    	return netscapeSpec;
    }

    /*
     * 解析响应头中的 Cookie
     */
	@Override
	public List<AttributeSpec> parse(Header header,
			CookieOrigin cookieOrigin) throws ServiceException {

		Args.notNull(header, "Header");
        Args.notNull(cookieOrigin, "Cookie origin");

        // One element with an expires parameter is enough to force Netscape parsing, even if
        // another element has version. For example, elements with version=1 and expires together
        // still select Netscape.
        HeaderElement[] headerelements = header.getElements();
        boolean versioned = false;
        boolean netscape = false;
        for (HeaderElement headerelement : headerelements) {
            if (headerelement.getParameterByName("version") != null) {
                versioned = true;
            }
            if (headerelement.getParameterByName("expires") != null) {
                netscape = true;
            }
        }

        // On this path the split elements are discarded, and the raw value is reparsed as exactly
        // one header element.
        if (netscape || !versioned) { // Netscape style of cookies
            CharArrayBuffer buffer;
            ParserCursor parserCursor;
            // A BufferedHeader already holds its raw line, so parsing starts at the value position
            // inside that buffer instead of copying the text.
            if (header instanceof BufferedHeader) {
                buffer = ((BufferedHeader) header).getBuffer();
                parserCursor = new ParserCursor(((BufferedHeader) header).getValuePos(),
                		buffer.length());
            } else {
                String macro = header.getValue();
                // A plain header with no value cannot be reparsed, so it is rejected with a
                // ServiceException rather than producing an empty cookie list.
                if (macro == null) {
                    throw new ServiceException("Header value is null");
                }
                buffer = new CharArrayBuffer(macro.length());
                buffer.append(macro);
                parserCursor = new ParserCursor(0, buffer.length());
            }
            headerelements = new HeaderElement[] { HeaderParser.DEFAULT
                    .parseHeaderElement(buffer, parserCursor) };
            return getNetscapeSpec().parse(headerelements, cookieOrigin);
        } else {
            // Set-Cookie2 are always parsed using RFC2965 spec
            if ("Set-Cookie2".equals(header.getName())) {
                return getRfc2965Spec().parse(headerelements, cookieOrigin);
            } else {
                // Any other header name with versioned elements and no expires parameter, for
                // example Set-Cookie with version=1, is handled by RFC 2109.
                return getRfc2109Spec().parse(headerelements, cookieOrigin);
            }
        }
	}

	/*
	 * 按 Cookie 版本交由对应解析类校验 Cookie
	 */
	@Override
	public void validate(AttributeSpec cookie, CookieOrigin origin)
			throws MalformedCookieException {
		Args.notNull(cookie, "Cookie");
        Args.notNull(origin, "Cookie origin");

        // A version above 0 on a MutableRule goes to RFC 2965, and on any other cookie to RFC
        // 2109. A version of 0 or below goes to Netscape. match follows the same rule.
        if (cookie.getVersion() > 0) {
        	if (cookie instanceof MutableRule) {
        		getRfc2965Spec().validate(cookie, origin); 
        	} else {
        		getRfc2109Spec().validate(cookie, origin);
        	}
        } else {
        	getNetscapeSpec().validate(cookie, origin); 
        }
	}

	/*
	 * 按 Cookie 版本交由对应解析类检查 Cookie 是否与来源匹配
	 */
	@Override
	public boolean match(AttributeSpec cookie, CookieOrigin origin) {
		Args.notNull(cookie, "Cookie");
        Args.notNull(origin, "Cookie origin");
        if (cookie.getVersion() > 0) {
        	if (cookie instanceof MutableRule) {
        		return getRfc2965Spec().match(cookie, origin); 
        	} else {
        		return getRfc2109Spec().match(cookie, origin);
        	}
        } else {
        	return getNetscapeSpec().match(cookie, origin); 
        }
	}

	/*
	 * 根据 Cookie 列表创建请求头
	 */
	@Override
	public List<Header> formatCookies(List<AttributeSpec> cookies) {
		Args.notNull(cookies, "List of cookies");

        // Starting at Integer.MAX_VALUE lets the loop keep the smallest version. An empty list
        // leaves it there, which is above 0 with isRfc2965 still true, so RFC 2965 formats it.
        int version = Integer.MAX_VALUE;
        boolean isRfc2965 = true;
        for (AttributeSpec cookie : cookies) {
        	// A single cookie that is not a MutableRule sends a positive-version list to RFC 2109.
        	// A minimum version of 0 overrides both choices: versions 1 and 0 give 0 and Netscape
        	// formatting.
        	if (!(cookie instanceof MutableRule)) {
                isRfc2965 = false;
            }
            int cookieVersion = cookie.getVersion();
            if (cookieVersion < version) {
                version = cookieVersion;
            }
        }
        
        if (version > 0) {
            if (isRfc2965) {
                return getRfc2965Spec().formatCookies(cookies);
            } else {
                return getRfc2109Spec().formatCookies(cookies);
            }
        } else {
            return getNetscapeSpec().formatCookies(cookies);
        }
	}

	/*
	 * 委托 Rfc2965Spec 获取
	 */
	@Override
	public int getVersion() {
		// getVersion and getVersionHeader always delegate to RFC 2965, whatever cookies are held.
		return getRfc2965Spec().getVersion();
	}

	@Override
	public Header getVersionHeader() {
		return getRfc2965Spec().getVersionHeader();
	}

	@Override
	public String toString() {
        return "best-match";
    }

}
