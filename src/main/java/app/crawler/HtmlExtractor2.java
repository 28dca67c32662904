/*
 * Runs selector strings against a jsoup Document, which is either parsed once from HTML in the
 * constructor or supplied directly, and returns a match count or extracted HTML, text or an
 * attribute. Each call parses the selector again through SelectorParser.
 */
package app.crawler;

import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Default HTML content data extractor
 */
public class HtmlExtractor2 implements HtmlQuery {
	
	private Document document;
	
	public HtmlExtractor2(String html) {
		this.document = Jsoup.parse(html);
	}
	
	public HtmlExtractor2(Document document) {
		this.document = document;
	}
	
	public Document getDocument() {
		return document;
	}
	
	public void setDocument(Document document) {
		this.document = document;
	}
	
	@Override
	public int count(String selector) {
		return SelectorParser.parse(selector).select(document).getElements().size();
	}
	
	/**
	 * Extract data through selector
	 */
	@Override
	public String extract(String selector, String attName) {
		// Returns null when nothing matches, so callers can tell a missing node apart from one
		// with empty content.
		Elements elements = SelectorParser.parse(selector).select(document).getElements();
		if (elements == null || elements.isEmpty()) {
			return null;
		}
		
		String result = "";
		// When several elements match, jsoup's Elements combines their HTML or text, but attr
		// returns the value from the first element that has the attribute.
		if ("innerHTML".equals(attName)) {
			// inner html
			result = elements.html();
		} else if ("outerHTML".equals(attName)) {
			// outer html
			result = elements.outerHtml();
		} else if ("innerTEXT".equals(attName)) {
			// text, no html tags
			result = elements.text();
		} else {
			// Any other attName falls back to a trailing "/@name" on the selector. For example,
			// "div.price/@data-value" reads the "data-value" attribute, lower-cased. In this
			// branch attName itself is ignored.
			java.util.regex.Matcher matcher = Pattern.compile("/@([^/\"']*)$").matcher(selector);	
			if (matcher.find()) {
				// handle attributes
				result = elements.attr(matcher.group(1).toLowerCase());
			} else {
				result = elements.html();	// default html
			}
		}
		
		return result;
	}
}
