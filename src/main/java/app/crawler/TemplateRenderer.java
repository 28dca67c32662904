package app.crawler;

import java.util.Map;

/**
 * Fills a text template: each ${NAME} is replaced by the value of NAME (empty when it has none).
 */
public final class TemplateRenderer {

    private TemplateRenderer() {
    }

    public static String render(Map<String, String> values, String template) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (int start; (start = template.indexOf("${", from)) != -1;) {
            int end = template.indexOf('}', start);
            if (end == -1) {
                break;
            }
            out.append(template, from, start);
            String value = values.get(template.substring(start + 2, end));
            out.append(value == null ? "" : value);
            from = end + 1;
        }
        return out.append(template.substring(from)).toString();
    }
}
