package app.crawler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads the CSS selectors of the rules. A selector may end in "/@name" (the attribute to read,
 * left to the caller) and, before that, in "[n]": the n-th match only, counted from 1. For
 * example "ul li a[2]/@href" selects the second link of the list.
 */
public final class SelectorParser {

    private static final Pattern ATTRIBUTE = Pattern.compile("/@[^/\"']*$");
    private static final Pattern POSITION = Pattern.compile("\\[(\\d+)\\]\\s*$");

    private final String css;
    private final int position;

    private SelectorParser(String css, int position) {
        this.css = css;
        this.position = position;
    }

    public static SelectorParser parse(String selector) {
        String css = ATTRIBUTE.matcher(selector).replaceFirst("").trim();
        int position = 0;
        Matcher matcher = POSITION.matcher(css);
        if (matcher.find()) {
            position = Integer.parseInt(matcher.group(1));
            css = css.substring(0, matcher.start()).trim();
        }
        return new SelectorParser(css, position);
    }

    /** The elements under root that the selector picks. */
    public Selection select(Element root) {
        Elements elements = root.select(css);
        if (position > 0) {
            Elements one = new Elements();
            if (position <= elements.size()) {
                one.add(elements.get(position - 1));
            }
            elements = one;
        }
        return new Selection(elements);
    }

    /** The elements a selector picked. */
    public static final class Selection {

        private final Elements elements;

        private Selection(Elements elements) {
            this.elements = elements;
        }

        public Elements getElements() {
            return elements;
        }
    }
}
