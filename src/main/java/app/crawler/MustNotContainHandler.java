package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;

/**
 * Value handler 5, must not contain: a value with the record's cantContain text (any of its
 * lines) becomes empty.
 */
public class MustNotContainHandler extends ValueHandler {

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        if (isEmpty(value) || isEmpty(record.getCantContain())) {
            return value;
        }
        for (String text : record.getCantContain().split("\r\n|\n|\r")) {
            if (!text.isEmpty() && value.contains(text)) {
                return "";
            }
        }
        return value;
    }
}
