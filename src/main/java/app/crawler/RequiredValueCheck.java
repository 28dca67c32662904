package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;

/**
 * The required value check, run after a required record's chain: an empty value puts the
 * "error" variable into the chain's config, which fails the page.
 */
public class RequiredValueCheck implements ContentHandler<CrawlRecord> {

    public RequiredValueCheck(ServiceContext context) {
    }

    @Override
    public void handle(CrawlRecord record, List<CrawlRecord> processed, List<List<CrawlRecord>> history,
            Map<String, String> config, ChainCallback<CrawlRecord> callback) {
        if (record.isRequired() && (record.getValue() == null || record.getValue().trim().isEmpty())) {
            config.put("error", MessageResolver.getMessage("crawl.data.label.return.null", record.getName()));
        }
        callback.next(record, processed, history, config);
    }
}
