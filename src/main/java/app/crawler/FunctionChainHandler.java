/*
 * Runs a record's function text through a TemplateTagChain, with the group history and the config,
 * when the record has one. It then hands the record to the next handler whether or not a function
 * ran.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;

/**
 * Value handler 15, function: the record's function (fieldRules, such as
 * compareDate(this,sysDate.add(dd-2))) runs through a TemplateTagChain.
 */
public class FunctionChainHandler implements ContentHandler<CrawlRecord> {

    private final ServiceContext context;

    public FunctionChainHandler(ServiceContext context) {
        this.context = context;
    }

    @Override
    public void handle(CrawlRecord record, List<CrawlRecord> processed, List<List<CrawlRecord>> history,
            Map<String, String> config, ChainCallback<CrawlRecord> callback) {
        // Null or blank fieldRules skip the chain, so the record goes on unchanged.
        if (record.getFieldRules() != null && !record.getFieldRules().trim().isEmpty()) {
            new TemplateTagChain(context).processTag(record, history, config);
        }
        callback.next(record, processed, history, config);
    }
}
