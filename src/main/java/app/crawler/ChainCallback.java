package app.crawler;

import java.util.List;
import java.util.Map;

/**
 * Runs the next handler of a record's chain (see ContentHandler).
 *
 * @param <T> the record type (CrawlRecord)
 */
public interface ChainCallback<T> {

    void next(T record, List<T> processed, List<List<T>> history, Map<String, String> config);
}
