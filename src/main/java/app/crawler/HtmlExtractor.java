/*
 * Parses an HTML string once with HtmlCleaner into a node tree and answers XPath queries against
 * that tree. extract joins the matched nodes into one string, and count returns how many nodes
 * match. The cleaner settings fixed in the constructor are also reused when tags are serialized.
 */
package app.crawler;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleHtmlSerializer;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * 网页内容数据采集提取
 */
public class HtmlExtractor implements HtmlQuery {

	private HtmlCleaner cleaner = null;

	private TagNode rootNode = null;

	/**
	 * Cleaning is done once here; each later query reuses rootNode.
	 */
	public HtmlExtractor(String htmlSource) {
		cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();
		props.setUseCdataForScriptAndStyle(true);
		props.setRecognizeUnicodeChars(true);
		props.setUseEmptyElementTags(true);
		props.setAdvancedXmlEscape(true);
		props.setTranslateSpecialEntities(true);
		props.setOmitXmlDeclaration(true);
		rootNode = cleaner.clean(htmlSource);
	}

	/**
	 * When method is "outerHTML", each matched tag is serialized together with its own tags. Any
	 * other value, including null, gives only the inner HTML. Text nodes and other results, such
	 * as attribute values, are appended as they are. Matches are joined with no separator.
	 */
	@Override
	public String extract(final String xpath, final String method) {
		String text = "";
		try {

			Object[] objs = rootNode.evaluateXPath(xpath);
			if (objs == null) {
				return text;
			}

			for (Object obj : objs) {
				if ("outerHTML".equals(method)) {
					if (obj instanceof TagNode) {
						TagNode node = (TagNode) obj;
						CleanerProperties props = cleaner.getProperties();
						SimpleHtmlSerializer ser = new SimpleHtmlSerializer(props);
						String content = ser.getAsString(node);
						text += content;
					} else if (obj instanceof ContentNode) {
						ContentNode node = (ContentNode) obj;
						text += node.getContent().toString();
					} else {
						text += obj.toString();
					}
				} else {
					if (obj instanceof TagNode) {
						TagNode node = (TagNode) obj;
						text += cleaner.getInnerHtml(node);
					} else if (obj instanceof ContentNode) {
						ContentNode node = (ContentNode) obj;
						text += node.getContent().toString();
					} else {
						text += obj.toString();
					}
				}

			}

		} catch (Exception e) {
			// On any error, the partial text is dropped and an error prefix followed by the
			// exception message is returned instead.
			ErrorLogger.logError(e);
			text = "采集错误:" + e.getMessage();
		}
		return text;
	}

	@Override
	public int count(final String xpath) {
		int count = 0;
		try {
			Object[] nodes = rootNode.evaluateXPath(xpath);
			if (nodes == null) {
				return count;
			}
			count = nodes.length;
		} catch (XPatherException e) {
			// A bad expression returns 0, the same as no matches.
			ErrorLogger.logError(e);
		}
		return count;
	}

}
