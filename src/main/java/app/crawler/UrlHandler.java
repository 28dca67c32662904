package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Value handler 6, absolute URL: a relative link value is resolved against the record's
 * absoluteUrlBase, else the URL of its page. With an absoluteUrlRegex, the link is its group 1
 * (for example "'(.*?)'" takes the link out of "javascript:open('/a.html')"), and a value it does
 * not match is left as it is.
 */
public class UrlHandler extends ValueHandler {

    public UrlHandler(ServiceContext context) {
    }

    @Override
    protected String apply(CrawlRecord record, String value, Map<String, String> config) {
        if (isEmpty(value)) {
            return value;
        }
        String link = value.trim();
        if (!isEmpty(record.getAbsoluteUrlRegex())) {
            Matcher matcher = Pattern.compile(record.getAbsoluteUrlRegex(), Pattern.DOTALL).matcher(link);
            if (!matcher.find()) {
                return value;
            }
            link = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
        }
        String base = isEmpty(record.getAbsoluteUrlBase()) ? record.getUrl() : record.getAbsoluteUrlBase();
        return base == null ? link : StringUtil2.toAbsoluteUrl(base, link);
    }
}
