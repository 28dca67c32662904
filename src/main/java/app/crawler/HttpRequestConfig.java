/*
 * Mutable holder for the settings of one HTTP request: target URL, referer, user agent, headers,
 * body or form parameters, cookies and cookie store, proxy, timeouts and retry count. The setters
 * store values without validating them.
 */
package app.crawler;

import java.net.Proxy;
import java.util.Map;

/**
 * Crawler request configurations
 */
public class HttpRequestConfig {
	
	private String url;
	private String referer;
	private String userAgent;
	/**
	 * Each key maps to an array, so one key can carry several values; cookies use the same shape.
	 */
	private Map<String, String[]> headers;
	private String body;	// request body
	private Map<String, String> formParams;	// form parameters
	private CookieStore2 cookieStore;
	private Map<String, String[]> cookies;
	private Proxy proxy;
	
	/**
	 * The defaults are in milliseconds: 15000 ms to connect, 40000 ms to read, and 15 retries.
	 */
	private int connectTimeout = 15000;
	private int readTimeout = 40000;
	private int retryCount = 15;
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getReferer() {
		return referer;
	}
	
	public void setReferer(String referer) {
		this.referer = referer;
	}
	
	public String getUserAgent() {
		return userAgent;
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	public Map<String, String[]> getHeaders() {
		return headers;
	}
	
	public void setHeaders(Map<String, String[]> headers) {
		this.headers = headers;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public Map<String, String> getFormParams() {
		return formParams;
	}
	
	public void setFormParams(Map<String, String> formParams) {
		this.formParams = formParams;
	}
	
	public CookieStore2 getCookieStore() {
		return cookieStore;
	}
	
	public void setCookieStore(CookieStore2 cookieStore) {
		this.cookieStore = cookieStore;
	}
	
	public int getConnectTimeout() {
		return connectTimeout;
	}
	
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	public int getReadTimeout() {
		return readTimeout;
	}
	
	// timeout is given in seconds
	public void setReadTimeout(int timeout) {
		// This setter takes seconds and stores milliseconds, so setReadTimeout(30) makes
		// getReadTimeout() return 30000. setConnectTimeout stores its value unchanged, so the two
		// setters use different units. Values above 2147483 seconds overflow the int.
		this.readTimeout = timeout * 1000;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public Map<String, String[]> getCookies() {
		return cookies;
	}
	
	public void setCookies(Map<String, String[]> cookies) {
		this.cookies = cookies;
	}
	
	public Proxy getProxy() {
		return proxy;
	}
	
	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}
	
}
