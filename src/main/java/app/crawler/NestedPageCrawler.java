/*
 * Expands nested crawl records in a handler chain. For a nested record it gets sub-page content,
 * either by fetching the sub URL or by taking the sub URL text itself. It then crawls the result's
 * first child list against that content and appends the found records to events. Each normal path
 * hands the record on through callback.next once.
 */
package app.crawler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NestedPageCrawler extends CacheBase implements ContentHandler {
	
	public static void main(String[] args) {
		String str = " ${SYSTEM-TIME(yyyy-MM-dd HH:mm:ss  )} ";
		
		// The pattern is anchored with ^ and $ and is case-insensitive, so it matches only a
		// string that is exactly the placeholder. For "${SYSTEM-TIME(yyyy-MM-dd)}", group 1 is
		// "yyyy-MM-dd", which is then used as the date format.
		Pattern p = Pattern.compile("^\\Q${SYSTEM-TIME(\\E(.*?)\\Q)}\\E$", Pattern.CASE_INSENSITIVE);
		
		Matcher m = p.matcher(str);
		
		if (m.find()) {
			str = m.group(1);
			str = DateFormatter.format(new Date(), str);
			System.out.println(str);
		}
		
		System.out.println(str.trim());
	}

	@Override
	public void handle(Object sender, List events, List variants,
			Map attachments, ChainCallback callback) {
		
		// sender must be a CrawlRecord, or the cast throws ClassCastException.
		fetchNested((com.evsaro.crawler.bean.CrawlRecord)sender, events, variants, attachments, callback);
	}

	public final void fetchNested(com.evsaro.crawler.bean.CrawlRecord entity, List<com.evsaro.crawler.bean.CrawlRecord> events, List<List<com.evsaro.crawler.bean.CrawlRecord>> variants,
			Map<String, String> attachments, ChainCallback<com.evsaro.crawler.bean.CrawlRecord> callback) {
		
		if (entity.isNested()) {
			// A nested record with a blank sub URL is forwarded unchanged; the return keeps
			// callback.next from running a second time.
			if (entity.getSubUrl() == null || "".equals(entity.getSubUrl().trim())) {
				callback.next(entity, events, variants, attachments);
				return;
			}
			
			String parentUrl = entity.getUrl();
			TaskConfig input = new TaskConfig();
			
			if (entity.isRemote()) {
				String subUrl = entity.getSubUrl().trim().replaceAll("\r\n|\n|\r", "");
				
				CrawlResult subNode = entity.getResult();
				if (subNode == null) {
					subNode = entity.getFallbackResult();
				}
				
				CopyableRecord target = subNode.getRecord();
				if (target == null) {
					target = new CopyableRecord();
				}
				
				if (target.getAttributes() == null) {
					target.setAttributes(new HashMap<>());
				}
				target.getAttributes().put("Referer", entity.getUrl());
				
				try {
					input = RuleCrawler.fetchPage(subNode, subUrl, true, null, null);
					
					entity.setContent(input.getName());
				} catch (IOException e) {
					Log2.error("Nested fetch failure, exception times " 
							+ subNode.getExceptionTimes() + ", parent url:" 
							+ parentUrl + ", sub url:" + subUrl + ", log:" + e.toString());
				} catch (IllegalArgumentException e) {
					Log2.error("Nested fetch failure, exception times " 
							+ subNode.getExceptionTimes() + ", parent url:" 
							+ parentUrl + ", sub url:" + subUrl + ", log:" + e.toString());
				}
			} else {
				// A non-remote record supplies its sub URL text directly as input's name, the
				// value the remote branch takes from the fetched page.
				input.setName(entity.getSubUrl());
			}
			
			if (entity.getResult() != null && input != null && input.getName() != null) {
				List nodes = entity.getResult().getChildLists();
				if (nodes != null && !nodes.isEmpty()) {
					List<List<com.evsaro.crawler.bean.CrawlRecord>> events1 = new ArrayList<List<com.evsaro.crawler.bean.CrawlRecord>>();
					boolean clone = true;
					RuleCrawler.crawlPaged((List) nodes.get(0), events1, entity.getResult(), input, 0, parentUrl, 1, clone);
					
					// Only the first collected list is appended; any further lists in events1 are
					// dropped.
					if (events1 != null && !events1.isEmpty()) {
						events.addAll(events1.get(0));
					}
				}
			}
		}
		
		callback.next(entity, events, variants, attachments);
	}
}
