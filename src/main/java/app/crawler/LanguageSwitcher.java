/*
 * Switches the interface language: it stores the full language string as a system property, writes
 * a language cookie, and rewrites the cached current-language record with the new language,
 * country and path.
 */
package app.crawler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

public class LanguageSwitcher implements Serializable, LanguageSwitch {
	private static final long serialVersionUID = 8202548517129560165L;
	private ServiceContext context;

	public LanguageSwitcher(ServiceContext serviceContext) {
		this.context = serviceContext;
	}

	@Override
	public boolean switchLanguage(String language) {
		if (language != null && !"".equals(language)) {
			// Only an exact two-part string yields a country: "en_US" gives language "en" and
			// country "US", while "en" or "en_US_x" leave the country empty.
			String[] parts = language.split("_");
			String countryCode = "";
			if (parts.length == 2) {
				countryCode = parts[1];
			}
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("system.property.language", language);
			context.getSettingsService()
					.saveProperties(properties);
			// make cookie
			saveLanguageCookie(parts[0], countryCode);

			LanguageInfo current = context.getLanguageService()
					.findCurrentLanguage();
			if (current != null) {
				current.setCountry(countryCode);
				current.setLanguage(parts[0]);
				// The path joins language and country with a hyphen and lowercases it, so "en" and
				// "US" give "en-us", or "en" alone when there is no country.
				String languagePath = current.getLanguage();
				if (current.getCountry() != null
						&& !"".equals(current.getCountry())) {
					languagePath += "-" + current.getCountry();
				}
				current.setLanguagePath(languagePath.toLowerCase());
				// overwrite current language to cache
				context.getLanguageService()
						.putLanguage(current.getId(), current);
			}
			return true;
		}
		return false;
	}

	/**
	 * set cookie for language.
	 * 
	 * @param language
	 * @param countryCode
	 */
	private void saveLanguageCookie(String language, String countryCode) {
		// The cookie value is rebuilt as "en_US" from the parts, or just the language when the
		// country is empty.
		if (countryCode != null && !"".equals(countryCode)) {
			language += "_" + countryCode;
		}

		Cookie cookie = new Cookie("NC_LANG", language);
		// 2592000 seconds is 30 days.
		cookie.setMaxAge(2592000);
		cookie.setPath("/");
		ProcessorRegistry.getInstance().getResponse().addCookie(cookie);
	}
}
