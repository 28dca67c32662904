package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;

/**
 * Value handler 11, trim: white space (with no-break spaces) at either end of the value is cut.
 */
public class TrimHandler extends ValueHandler {

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        return value == null ? null : value.replaceAll("^[\\s\u00a0]+|[\\s\u00a0]+$", "");
    }
}
