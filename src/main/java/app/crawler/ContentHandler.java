package app.crawler;

import java.util.List;
import java.util.Map;

/**
 * A value handler: works on one record's value, then hands the record on with callback.next.
 * Handlers are reached by number through TemplateTagProcessor.
 *
 * @param <T> the record type (CrawlRecord)
 */
public interface ContentHandler<T> {

    /**
     * @param record the record whose value is handled
     * @param processed the records of the page so far; a handler may add records
     * @param history the record groups of the crawl so far
     * @param config the chain's variables ("this": the value when the handler was reached)
     * @param callback what runs the next handler
     */
    void handle(T record, List<T> processed, List<List<T>> history, Map<String, String> config, ChainCallback<T> callback);
}
