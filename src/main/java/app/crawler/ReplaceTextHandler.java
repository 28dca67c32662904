package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;

/**
 * Value handler 9, replace text: each "old=&gt;new" line of the record's replaceText replaces every
 * occurrence of old in the value with new.
 */
public class ReplaceTextHandler extends ValueHandler {

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        if (isEmpty(value) || isEmpty(record.getReplaceText())) {
            return value;
        }
        for (String line : record.getReplaceText().split("\r\n|\n|\r")) {
            int arrow = line.indexOf("=>");
            if (arrow > 0) {
                value = value.replace(line.substring(0, arrow), line.substring(arrow + 2));
            }
        }
        return value;
    }
}
