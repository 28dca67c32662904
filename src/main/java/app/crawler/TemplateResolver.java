/*
 * A chain handler that fills a crawl record's resolved value from its template, then always passes
 * the record to the next handler. "${UUID}" becomes a fresh random UUID. "${SYSTEM-TIME(fmt)}"
 * becomes the current time formatted with fmt in the configured time zone. Any other template is
 * copied unchanged. A record with an empty template or an already resolved value is forwarded
 * untouched.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 变量置换，如随机数、系统日期等
 */
public final class TemplateResolver extends CacheBase implements ContentHandler {
    private ServiceContext context;

    public TemplateResolver(ServiceContext context) {
        this.context = context;
    }

    /**
     * Demonstrates the same pattern on a fixed template. It formats with formatDate, without the
     * configured time zone.
     */
    public static void demoSystemTime(String[] args) {
        Pattern pattern = null;
        Matcher matcher = null;
        pattern = Pattern.compile("^\\Q${SYSTEM-TIME(\\E(.*?)\\Q)}\\E$",
                Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher("${SYSTEM-TIME(yyyy-MM-dd HH:mm:ss)}");
        if (matcher.find()) {
            String ftmt = matcher.group(1);
            String date = DateFormatter.formatDate(new Date(),
                    ftmt);
            System.out.println(date);
        }
    }

    public final void resolvePlaceholders(CrawlRecord record,
            List<CrawlRecord> seedRecords,
            List<List<CrawlRecord>> crawlTasks, Map<String, String> rules,
            ChainCallback<CrawlRecord> next) {
        if (record.getTemplate() != null && !"".equals(record.getTemplate())
                && (record.getResolved() == null || "".equals(record.getResolved()))) {

            String ret = record.getTemplate();
            // The match is exact and case-sensitive, so "${uuid}" misses here and then fails the
            // time pattern too, ending up copied as is.
            if (record.getTemplate().equals("${UUID}")) {
                ret = UUID.randomUUID().toString();
            }
            else {
                Pattern pattern = null;
                Matcher matcher = null;
                // The whole template must match. \Q...\E quotes the literal ${SYSTEM-TIME( and )},
                // and the lazy group captures the format. CASE_INSENSITIVE also accepts
                // ${system-time(...)}. For "${SYSTEM-TIME(yyyy-MM-dd)}", group 1 is "yyyy-MM-dd".
                pattern = Pattern.compile("^\\Q${SYSTEM-TIME(\\E(.*?)\\Q)}\\E$",
                        Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(record.getTemplate());
                if (matcher.find()) {
                    String ftmt = matcher.group(1);
                    ret = DateFormatter
                            .formatDateInZone(new Date(), ftmt, context.getSettingsStore()
                                    .getTimeZone());
                }
            }

            // Runs even when no placeholder matched, so a plain template is copied into resolved.
            record.setResolved(ret);
        }
        
        // Called outside the if, so the chain continues for every record.
        next.next(record, seedRecords, crawlTasks, rules);
    }

    @Override
    public void handle(Object request, List seedRecords, List tasks, Map rules, ChainCallback next) {
        // Casts the raw request. A request that is not a CrawlRecord throws ClassCastException.
        resolvePlaceholders((CrawlRecord) request, seedRecords, tasks, rules, next);
    }
}
