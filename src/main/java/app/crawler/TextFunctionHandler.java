package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text functions of the function chain: a record whose function (fieldRules) is upper(this),
 * lower(this) or substring(this,begin[,end]) gets its value changed so; the chain then goes on.
 * Indexes past the end of the value are cut to it.
 */
public final class TextFunctionHandler implements NodeHandler<CrawlRecord> {

    private static final Pattern FUNCTION =
            Pattern.compile("^(upper|lower|substring)\\(this(?:,(\\d+))?(?:,(\\d+))?\\)$", Pattern.CASE_INSENSITIVE);

    @Override
    public void handle(CrawlRecord node, List<List<CrawlRecord>> processed, Map<String, String> config,
            NodeVisitor<CrawlRecord> visitor) {
        String rules = node.getFieldRules() == null ? "" : node.getFieldRules().replaceAll("\\s", "");
        Matcher matcher = FUNCTION.matcher(rules);
        String value = node.getValue();
        if (value != null && matcher.find()) {
            String name = matcher.group(1).toLowerCase();
            if ("upper".equals(name)) {
                node.setValue(value.toUpperCase());
            } else if ("lower".equals(name)) {
                node.setValue(value.toLowerCase());
            } else if (matcher.group(2) != null) {
                int begin = Math.min(Integer.parseInt(matcher.group(2)), value.length());
                int end = matcher.group(3) == null ? value.length()
                        : Math.max(begin, Math.min(Integer.parseInt(matcher.group(3)), value.length()));
                node.setValue(value.substring(begin, end));
            }
        }
        visitor.visit(node, processed, config);
    }
}
