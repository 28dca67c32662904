/*
 * Wraps a jsoup-parsed HTML document so callers can pull content by CSS selector, either as joined
 * HTML or text, or as a count of matching elements.
 */
package app.crawler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HtmlDocument implements HtmlQuery {

	private Document document;

	public HtmlDocument(String content) {
		document = Jsoup.parse(content);
	}
	
	public HtmlDocument(Document document) {
		this.document = document;
	}
	
	@Override
	public String extract(String selector, String property) {
		Elements elements = document.select(selector);
		String result = "";
		// A null or empty property, or "innerHTML", gives the inner HTML of all matches joined
		// together. Any unrecognised property returns "", as does a selector that matches nothing.
		if (property == null || "".equals(property) || "innerHTML".equals(property)) {
			result = elements.html();
		} else if ("outerHTML".equals(property)) {
			result = elements.outerHtml();
		} else if ("innerTEXT".equals(property)) {
			result = elements.text();
		}
		return result;
	}

	@Override
	public int count(String selector) {
		Elements elements = document.select(selector);
		int count = elements.size();
		return count;
	}

}
