/*
 * Fills a record's result from its content, either by a direct lookup of its keyword or by a
 * regex-driven replacement in which each matched variable is looked up in the source. The filter
 * runs as one step of a handler chain and always passes the record on.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 正则处理器
 */
public final class RegexItemProcessor extends AbstractItemProcessor implements ContentHandler{

	public static void runExample(String[] args) {
		String url = "http://list.jd.com/list.html?cat=737,794,798";
		// Here the url is the source, the query text is the template, and "(.*)" is the regex.
		String result = new RegexItemProcessor().regexReplace(url, "?cat=737,794,798&page=2", "(.*)");
		System.out.println(result);
	}

	/**
	 * 对搜索到的内容进行正则的提取
	 */
	public void applyRegexFilter(final CrawlRecord record, final List<CrawlRecord> path, final List<List<CrawlRecord>> cont, final Map<String,String> storage,
						ChainCallback<CrawlRecord> chain) {
			if (record.isEnabled()) {
				// Records without a keyword or suffix go on unchanged; the return keeps the chain
				// from being called twice.
				if (record.getKeyword() == null || "".equals(record.getKeyword()) || record.getSuffix() == null || "".equals(record.getSuffix())) {
					chain.next(record, path, cont, storage);
					return;
				}
				String source = record.getSourceContent();
				// Empty or null source content falls back to the default content.
				if (source == null || "".equals(source)) {
					source = record.getDefaultContent();
				}
				if (record.getRegex() == null || "".equals(record.getRegex().trim())) {
					String fmt = record.getKeyword().trim();
					// With no regex, the trimmed keyword is used for the lookup only if it has no
					// whitespace.
					Matcher mr = Pattern.compile("^\\S*$").matcher(fmt);
					if (mr.find()) {
						record.setResult(StringUtil2.lookup(source, fmt));
					}
				} else {
					record.setResult(regexReplace(source,record.getKeyword(),record.getRegex()));
				}
			}
			chain.next(record, path, cont, storage);
	}

	/**
	 * 基于正则表达式的替换
	 */
	private String regexReplace(final String source,String content, final String regex) {
		try {
			// Case-insensitive, dot-matches-all; each variable is replaced once, literally, by its
			// looked-up value, and an empty lookup returns null.
			content = RegexUtil.replaceMatches(regex, content, new RegexUtil.ReplaceCallback() {
				@Override
				public String replace(String target, String variable) {
					String replacement = StringUtil2.lookup(source, variable);
					if (replacement == null || "".equals(replacement)) return null;
					return target.replaceFirst(("\\Q" + variable + "\\E"), Matcher.quoteReplacement(replacement));
				}
			}, 1, (Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
		} catch (Exception e) {
		    // If the call throws, the template is returned unchanged.
		    Log2.error("regex:"+regex+"\r\n content:"+content);
			ErrorLogger.logError(e);
		}
		return content;
	}


    @Override
    public void handle(Object object, List path, List cont, Map storage, ChainCallback chain) {
		applyRegexFilter((CrawlRecord)object,path, cont,storage,chain);
    }
}
