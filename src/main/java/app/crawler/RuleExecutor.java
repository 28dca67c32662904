package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Applies a site's rules (CrawlRecord rows) to the page of a CrawlState: XPath through
 * HtmlExtractor, CSS selectors (with "/@name" attributes) through HtmlExtractor2 and HtmlDocument,
 * regexes (group 1, else the whole match), start and end strings, and labels ("${name}" filled
 * with the values found before). Each value found is a copy of its row that then runs through
 * the row's value handlers (TemplateTagProcessor). Next page rows set the crawl's next URL;
 * previous page rows give the previous page's URL as their value; variables (type "2") give
 * their value.
 */
public final class RuleExecutor {

    private static final Pattern LABEL = Pattern.compile("\\$\\{([^{}()]+)\\}");
    private static final Pattern ATTRIBUTE = Pattern.compile("/@([^/\"']*)$");

    private RuleExecutor() {
    }

    /**
     * Record mode: one value per row (all matches joined) into out. When the page has data rows
     * and none of them found anything, or a required value is empty, the crawl fails.
     *
     * @param maxDepth nested rows are followed only while it is above 0 (null: always)
     * @param isConvert whether the "${name}" labels in variables are filled
     */
    public static void extractRecords(CrawlState crawl, List<CrawlRecord> out, List<CrawlRecord> rows, Integer nowPage,
            Integer maxDepth, boolean isConvert) {
        ServiceContext context = AppContextHolder.getInstance().getServiceContext();
        Page page = start(crawl);
        List<List<CrawlRecord>> history = new ArrayList<List<CrawlRecord>>();
        history.add(out);
        boolean hasData = false;
        boolean found = false;
        for (CrawlRecord row : rows) {
            if ("2".equals(row.getType())) {
                out.add(variable(crawl, row, out, isConvert));
                continue;
            }
            if (row.isNextLink()) {
                nextLink(crawl, page, row);
                continue;
            }
            CrawlRecord record = newRecord(crawl, row);
            if (maxDepth != null && maxDepth <= 0) {
                record.setNested(false);
            }
            record.setValue(row.isPreviousLink() ? previousLink(crawl, page, row) : single(page, row, out, crawl));
            String error = runChain(context, record, out, history);
            if (error != null) {
                fail(context, crawl, error);
            }
            if (!row.isAuxiliary()) {
                hasData = true;
                found |= given(record.getValue()) || record.isSkipped();
            }
            out.add(record);
        }
        if (hasData && !found && !crawl.hasFailed()) {
            fail(context, crawl, MessageResolver.getMessage("crawl.data.label.return.null", crawl.getSite().getLabel()));
        }
    }

    /**
     * List mode: one record group per item into target. Looping rows give one value per item
     * (their i-th match), the other rows the same value to every item. Items whose required
     * values are empty, or whose values are all empty, are left out.
     *
     * @param testCount the most items taken (0: all)
     */
    public static void extractPaged(CrawlState crawl, List<List<CrawlRecord>> target, List<CrawlRecord> rows, Integer nowPage,
            int testCount, boolean isConvert) {
        ServiceContext context = AppContextHolder.getInstance().getServiceContext();
        Page page = start(crawl);
        Map<CrawlRecord, List<String>> lists = new HashMap<CrawlRecord, List<String>>();
        int items = 0;
        boolean loops = false;
        for (CrawlRecord row : rows) {
            if (row.isNextLink()) {
                nextLink(crawl, page, row);
            } else if (row.isLoop() && !"2".equals(row.getType())) {
                List<String> values = list(page, row, crawl);
                lists.put(row, values);
                items = Math.max(items, values.size());
                loops = true;
            }
        }
        if (!loops) {
            items = 1;
        }
        if (testCount > 0) {
            items = Math.min(items, testCount);
        }
        for (int i = 0; i < items; i++) {
            List<CrawlRecord> group = new ArrayList<CrawlRecord>();
            boolean found = false;
            String error = null;
            for (CrawlRecord row : rows) {
                if (row.isNextLink() || "2".equals(row.getType())) {
                    continue;
                }
                CrawlRecord record = newRecord(crawl, row);
                List<String> values = lists.get(row);
                if (values != null) {
                    record.setValue(i < values.size() ? values.get(i) : "");
                } else {
                    record.setValue(row.isPreviousLink() ? previousLink(crawl, page, row) : single(page, row, group, crawl));
                }
                String failed = runChain(context, record, group, target);
                error = error == null ? failed : error;
                found |= !row.isAuxiliary() && (given(record.getValue()) || record.isSkipped());
                group.add(record);
            }
            if (found && error == null) {
                target.add(group);
            } else if (error != null) {
                context.getQueueRegistry().getLogService().logFailure(crawl.getCurrentUrl(), error);
            }
        }
    }

    /** Counts the page, clears the next URL the last page gave, and parses nothing yet. */
    private static Page start(CrawlState crawl) {
        CrawlResult site = crawl.getSite();
        site.countPage(crawl.getParser());
        site.setNextUrl(null);
        String url = crawl.getCurrentUrl() != null ? crawl.getCurrentUrl() : crawl.getParser().getType();
        return new Page(crawl.getParser().getName(), url);
    }

    private static void fail(ServiceContext context, CrawlState crawl, String error) {
        crawl.setErrorLog(error);
        context.getQueueRegistry().getLogService().logFailure(crawl.getCurrentUrl(), error);
    }

    private static CrawlRecord newRecord(CrawlState crawl, CrawlRecord row) {
        CrawlRecord record = row.copy();
        record.setUrl(crawl.getCurrentUrl());
        record.setFallbackResult(crawl.getSite());
        return record;
    }

    /** Runs the record's handlers; returns the error the chain reported, or null. */
    private static String runChain(ServiceContext context, CrawlRecord record, List<CrawlRecord> processed,
            List<List<CrawlRecord>> history) {
        Map<String, String> config = new HashMap<String, String>();
        boolean nested = record.isNested() && record.getResult() != null;
        new TemplateTagProcessor(context).processTag(record, processed, history, config);
        if (record.isRequired()) {
            context.getQueueRegistry().getRequiredValueCheck().handle(record, processed, history, config, (r, p, h, c) -> {
            });
        }
        // a nested row stands for the records of its sub page, which the chain added
        record.setSkipped(record.isSkipped() || nested);
        return config.get("error");
    }

    private static CrawlRecord variable(CrawlState crawl, CrawlRecord row, List<CrawlRecord> found, boolean isConvert) {
        CrawlRecord record = newRecord(crawl, row);
        String value = row.getDefaultContent();
        record.setValue(isConvert ? fill(value, found, crawl) : value);
        record.setSkipped(true);
        return record;
    }

    /** The value of a row that gives one: its matches joined. */
    private static String single(Page page, CrawlRecord row, List<CrawlRecord> found, CrawlState crawl) {
        String mode = row.getSearchMode() == null ? "" : row.getSearchMode();
        if ("label".equals(mode)) {
            return fill(row.getExpression(), found, crawl);
        }
        Page source = source(page, row, found, crawl);
        String expression = row.getExpression();
        if (!given(expression) && !"string".equals(mode)) {
            return "";
        }
        if ("xpath".equals(mode)) {
            return nonNull(source.xpath().extract(expression, row.getProperty()));
        }
        if ("css".equals(mode)) {
            return nonNull(source.css().extract(expression, row.getProperty()));
        }
        if ("regex".equals(mode) || "string".equals(mode)) {
            return String.join("\r\n", list(page, row, crawl));
        }
        return "";
    }

    /** The values of a looping row, one per match. */
    private static List<String> list(Page page, CrawlRecord row, CrawlState crawl) {
        String mode = row.getSearchMode() == null ? "" : row.getSearchMode();
        List<String> values = new ArrayList<String>();
        Page source = source(page, row, crawl.getRecords(), crawl);
        String expression = row.getExpression();
        if ("string".equals(mode)) {
            return between(source.html, row.getStartString(), row.getEndString(), false);
        }
        if (!given(expression)) {
            return values;
        }
        if ("xpath".equals(mode)) {
            HtmlQuery query = source.xpath();
            for (int i = 1, n = query.count(expression); i <= n; i++) {
                values.add(nonNull(query.extract("(" + expression + ")[" + i + "]", row.getProperty())));
            }
        } else if ("css".equals(mode)) {
            HtmlQuery query = source.css();
            for (int i = 1, n = query.count(expression); i <= n; i++) {
                values.add(nonNull(query.extract(indexed(expression, i), row.getProperty())));
            }
        } else if ("regex".equals(mode)) {
            Matcher matcher = Pattern.compile(expression, Pattern.DOTALL).matcher(source.html);
            while (matcher.find()) {
                values.add(matcher.groupCount() > 0 ? nonNull(matcher.group(1)) : matcher.group());
            }
        }
        return values;
    }

    /**
     * The text the row searches: the value of its label source, else the page; with start or
     * end strings (in the modes other than "string"), only its first part between them.
     */
    private static Page source(Page page, CrawlRecord row, List<CrawlRecord> found, CrawlState crawl) {
        Page source = page;
        if (given(row.getLabelSource())) {
            String value = valueOf(row.getLabelSource(), found, crawl);
            source = new Page(value == null ? "" : value, page.url);
        }
        if (!"string".equals(row.getSearchMode()) && (given(row.getStartString()) || given(row.getEndString()))) {
            List<String> parts = between(source.html, row.getStartString(), row.getEndString(), true);
            source = new Page(parts.isEmpty() ? "" : parts.get(0), page.url);
        }
        return source;
    }

    /** The texts between start and end (a missing one: the text's start or end); only the first when first. */
    private static List<String> between(String text, String start, String end, boolean first) {
        List<String> parts = new ArrayList<String>();
        int from = 0;
        while (from <= text.length()) {
            int begin = given(start) ? text.indexOf(start, from) : from;
            if (begin < 0) {
                break;
            }
            begin += given(start) ? start.length() : 0;
            int stop = given(end) ? text.indexOf(end, begin) : text.length();
            if (stop < 0) {
                break;
            }
            parts.add(text.substring(begin, stop));
            from = stop + (given(end) ? end.length() : 0);
            if (first || !given(start) || !given(end) || from >= text.length()) {
                break;
            }
        }
        return parts;
    }

    /** Sets the crawl's next URL from a next page row, when the page has that link. */
    private static void nextLink(CrawlState crawl, Page page, CrawlRecord row) {
        String expression = row.getExpression();
        String link;
        String mode = row.getSearchMode() == null ? "" : row.getSearchMode();
        if (("css".equals(mode) || "".equals(mode)) && given(expression)) {
            HtmlQuery query = crawl.getNextPage() != null ? crawl.getNextPage() : new HtmlDocument(page.html);
            Matcher attribute = ATTRIBUTE.matcher(expression);
            String selector = attribute.replaceFirst("").trim();
            String html = query.count(selector) == 0 ? "" : query.extract(selector, "outerHTML");
            link = linkOf(html, attribute.find() ? attribute.group(1) : "href");
        } else {
            link = linkOf(single(page, row, new ArrayList<CrawlRecord>(), crawl), "href");
        }
        if (!given(link) || (given(row.getLinkPattern()) && !Pattern.compile(row.getLinkPattern()).matcher(link).find())) {
            return;
        }
        crawl.getSite().setNextUrl(page.url == null ? link : StringUtil2.toAbsoluteUrl(page.url, link));
        crawl.setResultCode(1);
    }

    /** The previous page's URL from a previous page row. */
    private static String previousLink(CrawlState crawl, Page page, CrawlRecord row) {
        String expression = row.getExpression();
        if (!given(expression)) {
            return "";
        }
        String link;
        if ("css".equals(row.getSearchMode()) || !given(row.getSearchMode())) {
            HtmlQuery query = crawl.getPreviousPage() != null ? crawl.getPreviousPage() : new HtmlExtractor2(page.html);
            link = ATTRIBUTE.matcher(expression).find() ? query.extract(expression, null)
                    : linkOf(query.extract(expression, "outerHTML"), "href");
        } else {
            link = linkOf(single(page, row, new ArrayList<CrawlRecord>(), crawl), "href");
        }
        return !given(link) || page.url == null ? nonNull(link) : StringUtil2.toAbsoluteUrl(page.url, link.trim());
    }

    /** The attribute of the first element of html that has it; html itself when it has no tags. */
    private static String linkOf(String html, String attribute) {
        if (html == null || html.trim().isEmpty()) {
            return null;
        }
        if (html.indexOf('<') < 0) {
            return html.trim();
        }
        for (Element element : Jsoup.parseBodyFragment(html).body().getAllElements()) {
            if (element.hasAttr(attribute)) {
                return element.attr(attribute).trim();
            }
        }
        return null;
    }

    /** The CSS selector picking only its n-th match (see SelectorParser). */
    private static String indexed(String selector, int n) {
        Matcher attribute = ATTRIBUTE.matcher(selector);
        if (attribute.find()) {
            return selector.substring(0, attribute.start()).trim() + "[" + n + "]" + attribute.group();
        }
        return selector.trim() + "[" + n + "]";
    }

    /** The text with each "${name}" of a known record replaced by its value; other placeholders stay. */
    private static String fill(String text, List<CrawlRecord> found, CrawlState crawl) {
        if (text == null) {
            return null;
        }
        Matcher matcher = LABEL.matcher(text);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String value = valueOf(matcher.group(1), found, crawl);
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }

    /** The value of the named record among those found on this item, then the auxiliary ones. */
    private static String valueOf(String name, List<CrawlRecord> found, CrawlState crawl) {
        for (List<CrawlRecord> records : java.util.Arrays.asList(found, crawl.getRecords())) {
            if (records == null) {
                continue;
            }
            for (int i = records.size() - 1; i >= 0; i--) {
                if (name.equals(records.get(i).getName()) && !"2".equals(records.get(i).getType())) {
                    return records.get(i).getValue();
                }
            }
        }
        return null;
    }

    private static boolean given(String text) {
        return text != null && !text.trim().isEmpty();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /** A text to search, parsed when first asked. */
    private static final class Page {

        private final String html;
        private final String url;
        private HtmlQuery xpath;
        private HtmlQuery css;

        Page(String html, String url) {
            this.html = html == null ? "" : html;
            this.url = url;
        }

        HtmlQuery xpath() {
            if (xpath == null) {
                xpath = new HtmlExtractor(html);
            }
            return xpath;
        }

        HtmlQuery css() {
            if (css == null) {
                css = new HtmlExtractor2(html);
            }
            return css;
        }
    }
}
