package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;

/**
 * Value handler 12, default value: an empty value becomes the record's default value.
 */
public class DefaultValueHandler extends ValueHandler {

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        return isEmpty(value) && record.getDefaultContent() != null ? record.getDefaultContent() : value;
    }
}
