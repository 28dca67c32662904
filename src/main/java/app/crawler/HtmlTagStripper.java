/*
 * Applies each label in a record's afterPipes to its content, in order, and then always hands the
 * record on through the ChainCallback. A label such as "div" or "<div>" strips the div open and
 * close tags but keeps what is between them. "div+" or "<div>+" removes whole div blocks, nested
 * ones included. The aliases nbsp, space, enter and tab delete those characters. Labels go into
 * regexes unescaped, so any regex metacharacters in a label take effect.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * HTML strip tags handler, support until html tag pair,
 * and strip nested html tags
 */
public final class HtmlTagStripper extends CacheBase implements ContentHandler {
	
	/**
	 * The values are regexes passed to replaceAll. "enter" tries "\r\n" first, so a CRLF pair is
	 * removed as one match.
	 */
	private static Map<String, String> aliasPatterns = new HashMap<String, String>();
	
	static {
		aliasPatterns.put("nbsp", 		"&nbsp;"); 
		aliasPatterns.put("space", 		" ");
		aliasPatterns.put("enter", 		"\r\n|\n|\r"); 
		aliasPatterns.put("tab", 		"\t");
	}
	
	public final void processNode(CrawlRecord element, List<CrawlRecord> elements, List<List<CrawlRecord>> elementsList, 
			Map<String, String> relationMaping, ChainCallback<CrawlRecord> callback) {
		// With no pipes or no content, the record is passed on unchanged; the chain continues in
		// every case.
		if (element.getAfterPipes() == null || element.getAfterPipes().length <= 0) {
			callback.next(element, elements, elementsList, relationMaping);
			return;
		}
		
		// strip content tags
		if (element.getContent() == null || "".equals(element.getContent())) {
			callback.next(element, elements, elementsList, relationMaping);
			return;
		}
		
		if (element.getAfterPipes() != null) {
			for (String afterPipe : element.getAfterPipes()) {
				// remove tags step by step
				element.setContent(removeTags(element.getContent(), afterPipe));
			}
		}
		
		callback.next(element, elements, elementsList, relationMaping);
	}
	
	public final String removeTags(String content, String label) {
		// Group 2 catches the "<x>+" form and group 3 the "<x>" form. Both are rewritten to a bare
		// label, so "<p>+" becomes "p+".
		java.util.regex.Matcher extractor = Pattern.compile("(<(.*)>\\+|<(.*)>)").matcher(label);
		if (extractor.find()) {
			String innerTag = extractor.group(2);	// is inner tag?
			String tag = extractor.group(3);	// normal tag
			if (innerTag != null) {
				label = innerTag + "+";
			} else if (tag != null) {
				label = tag;
			}
		}
		
		// for inner html tags
		if (label.endsWith("+")) {
			return removeTagBlock(content, label.substring(0, label.length() - 1));
		}
		
		// aliases
		if (aliasPatterns.containsKey(label)) {
			// After the alias replacement, the tag regex below still runs with the alias label as
			// a tag name.
			content = content.replaceAll(aliasPatterns.get(label), "");
		}
		
		// ignore case
		String spaceAllowed = "</?\\s*?" + label + "(?!\\w).*?>";
		// "(?!\\w)" stops "b" from also matching "<br>". DOTALL lets a tag span line breaks.
		return Pattern.compile(spaceAllowed, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(content).replaceAll("");
	}
	
	/**
	 * Remove tags nested
	 */
	private final String removeTagBlock(String content, String tag) {
		// Removes the first open tag together with everything up to its matching close tag,
		// counting nested opens of the same tag. It then recurses while a second open tag existed.
		// Trace: "a<div>x<div>y</div></div>b" with tag "div": the prefix is "a", the inner <div>
		// raises the depth to 1, the first </div> lowers it to 0, and the second </div> appends
		// "b", giving "ab". If no matching close tag is found, everything from the first open tag
		// onward is dropped.
		StringBuffer results = new StringBuffer();
		
		// The open-tag pattern cannot match "</div", since "/" is not whitespace. The trailing
		// [\s]* also removes whitespace after each tag.
		String patternStr = "(<[\\s]*" + tag + "(?!\\w).*?>)[\\s]*";
		Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		java.util.regex.Matcher matcher = pattern.matcher(content);
		if(!matcher.find()) {
	      return content;
	    }
				 
		int lastEnd;
		// has tag, append frist tag pre content
		lastEnd = matcher.end();
		results.append(content.substring(0, lastEnd - matcher.group().length()));
		
		// check if there exists inner open tag
		boolean hasMoreOpenTags = matcher.find();
		// pattern string is "(<([/]?)[\\s]*" + tag + "(?!\\w).*?>)[\\s]*"
		String closeTagPatternStr = "(<([/]?)[\\s]*" + tag + "(?!\\w).*?>)[\\s]*";
		Pattern closeTagPattern = Pattern.compile(closeTagPatternStr, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		java.util.regex.Matcher closeTagMatcher = closeTagPattern.matcher(content);
		 
		int layerWithNestedTag = 0;
		while (closeTagMatcher.find(lastEnd)) {
			// Group 2 is "/" for a close tag and empty for an open tag.
			String thisTag = closeTagMatcher.group(2);
			lastEnd = closeTagMatcher.end();
			
			if (thisTag == null || !"/".equals(thisTag)) {
				// nested tag, increase 1
				layerWithNestedTag++;
				continue;
			}
			// if not nested tag, close the layer of nested tag
			if (layerWithNestedTag == 0) {
				results.append(content.substring(lastEnd));
				break;
			}
			else {
				layerWithNestedTag--;
			}
		}
		String result = results.toString();
		
		if(!hasMoreOpenTags) {
	      return result;
	    }
	    else {
	      // The recursion ends once no open tag is left; when the second open tag sat inside the
	      // removed block, the next call finds nothing and returns at once.
	      return removeTagBlock(result, tag);
	    }
	}
	
	@Override
	public void handle(Object item, List items, List itemPairs, Map propertyMappingTable, ChainCallback callback) {
		// item must be a CrawlRecord, or the cast throws ClassCastException.
		processNode((CrawlRecord) item, items, itemPairs, propertyMappingTable, callback);
	}
}
