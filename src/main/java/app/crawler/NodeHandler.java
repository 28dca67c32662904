package app.crawler;

import java.util.List;
import java.util.Map;

/**
 * A handler of the function chain (TemplateTagChain): works on one record, then may hand it on
 * with visitor.visit.
 *
 * @param <T> the record type (CrawlRecord)
 */
public interface NodeHandler<T> {

    void handle(T node, List<List<T>> processed, Map<String, String> config, NodeVisitor<T> visitor);
}
