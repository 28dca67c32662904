package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;

/**
 * Value handler 4, must contain: a value without the record's mustContain text (any of its lines)
 * becomes empty.
 */
public class MustContainHandler extends ValueHandler {

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        if (isEmpty(value) || isEmpty(record.getMustContain())) {
            return value;
        }
        for (String text : record.getMustContain().split("\r\n|\n|\r")) {
            if (!text.isEmpty() && value.contains(text)) {
                return value;
            }
        }
        return "";
    }
}
