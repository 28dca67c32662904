package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;

import org.jsoup.parser.Parser;

/**
 * Value handler 14, entities: HTML character entities in the value ("&amp;amp;", "&amp;#20013;")
 * become the characters they stand for.
 */
public class HtmlEntityHandler extends ValueHandler {

    public HtmlEntityHandler(ServiceContext context) {
    }

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        return isEmpty(value) ? value : Parser.unescapeEntities(value, false);
    }
}
