package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;

/**
 * The crawler's side of the rules: rules pushed by a crawler are saved here, fetched pages are
 * kept for reuse, and a crawled page's results are checked against its rules.
 */
public class RuleService {

    private static final String PAGE_PREFIX = "PAGE>";

    private final ServiceContext context;

    public RuleService(ServiceContext context) {
        this.context = context;
    }

    /** Imports the rules JSON into the site's version (see RulesService.importRulesJson). */
    public boolean saveRules(Long siteId, Long rulesVerId, String rulesJson) {
        return new RulesServiceImpl(context).importRulesJson(siteId, rulesVerId, rulesJson);
    }

    /** Keeps a fetched page (name: body, type: URL) in the shared cache under the key. */
    public void putTask(String cacheKey, TaskConfig page) {
        context.getCacheMap().put(PAGE_PREFIX + cacheKey, page);
    }

    /** The page kept under the key; null when there is none. */
    public TaskConfig findTask(String cacheKey) {
        return (TaskConfig) context.getCacheMap().get(PAGE_PREFIX + cacheKey);
    }

    /**
     * Whether the rules of the page at currentUrl found nothing: no record group, or only empty
     * values. Such a page is counted as a rules error of the record key.
     */
    public RuleMatchResult matchRules(PageItem item, List<List<CrawlRecord>> target, Long recordKey, String currentUrl,
            int timeout, int pageCount) {
        boolean found = false;
        if (target != null) {
            for (List<CrawlRecord> group : target) {
                for (CrawlRecord record : group) {
                    found |= record.getValue() != null && !record.getValue().trim().isEmpty();
                }
            }
        }
        if (found) {
            return new RuleMatchResult(false, null);
        }
        context.getCounter().increment(1, CounterKind.SCHEDULE_URL_RULES_ERROR.name(), String.valueOf(recordKey));
        String url = currentUrl != null ? currentUrl : item == null ? null : item.getUrl();
        return new RuleMatchResult(true, MessageResolver.getMessage("crawl.url.exception", url)
                + ": no rule matched (" + pageCount + " pages, timeout " + timeout + ")");
    }
}
