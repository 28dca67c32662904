package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;

/**
 * A value handler that replaces the record's value with what {@link #apply} makes of it, then
 * hands the record on.
 */
public abstract class ValueHandler implements ContentHandler<CrawlRecord> {

    @Override
    public final void handle(CrawlRecord record, List<CrawlRecord> processed, List<List<CrawlRecord>> history,
            Map<String, String> config, ChainCallback<CrawlRecord> callback) {
        record.setValue(apply(record, record.getValue(), config));
        callback.next(record, processed, history, config);
    }

    /** The new value of the record; value may be null. */
    protected abstract String apply(CrawlRecord record, String value, Map<String, String> config);

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
