/*
 * Serves as a permissive base validator: validate accepts every cookie without checks, and match
 * returns true for any origin.
 */
package app.crawler;

/**
 * Cookie 验证基类
 */
public abstract class AbstractCookieValidator implements CookieValidator {
	
	/*
	 * 校验Cookie
	 */
	@Override
	public void validate(AttributeSpec cookie, CookieOrigin origin) throws MalformedCookieException {
	}
	
	/*
	 * 匹配Cookie
	 */
	@Override
	public boolean match(AttributeSpec cookie, CookieOrigin origin) {
		return true;
	}
}
