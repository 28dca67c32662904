package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;

/**
 * Value handler 8, exclude text: every occurrence of the record's excludeText (each of its lines)
 * is removed from the value.
 */
public class ExcludeTextHandler extends ValueHandler {

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        if (isEmpty(value) || isEmpty(record.getExcludeText())) {
            return value;
        }
        for (String text : record.getExcludeText().split("\r\n|\n|\r")) {
            if (!text.isEmpty()) {
                value = value.replace(text, "");
            }
        }
        return value;
    }
}
