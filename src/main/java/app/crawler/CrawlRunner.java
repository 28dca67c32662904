package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;
import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the CrawlResult of a site: its rules version's rows as CrawlRecords, its HTTP request
 * settings, and the crawl options its variables give.
 * <p>
 * A row's named columns give the name, the type (labelType "1" data, "2" variable), searchMode
 * (without one, the rulesType, as importXpathRules stores it),
 * selectExpress (the expression; labelCombination for "label" mode), selectType (the property),
 * defaultValue, isNested with nestedSiteId, isAbsolute with absoluteUrlBase and absoluteUrlRegex,
 * and index. The numbered fields hold:
 * <pre>
 * field21 "true": the value may not be empty     field33 function (compareDate(...))
 * field22 "next"/"previous": a page link row      field34 regex item lookup template
 * field23 start string                            field35 value handlers by number ("10,7")
 * field24 end string                              field36 record searched instead of the page
 * field25 merge pattern ("C1, C2")                field37 template (${UUID}, ${SYSTEM-TIME(fmt)})
 * field26 tags to strip ("script+,a,nbsp")        field38 value template ("a${this}b")
 * field27 text the value must contain             field39 "true": regex extract keeps one match
 * field28 text the value must not contain         field40 "true": a file to download
 * field29 text removed from the value             field41 "true": auxiliary (not a result)
 * field30 replacements, "old=&gt;new" per line       field42 "true": one value per list item
 * field31 regex (group 1 kept)                    field43 regex a next page link must match
 * field32 length filter ("&gt;n", "&lt;n")               field47 "true": run the regex item lookup
 * </pre>
 * Without field35 the handlers run in this order, each where its setting is given: tag strip
 * (10), regex extract (2), regex item lookup (1), must contain (4), must not contain (5), exclude
 * text (8), replace text (9), length filter (7), template (13), value template (3), absolute URL
 * (6), function (15), trim (11), default value (12), nested page (0, on the finished link).
 * <p>
 * Variables: SYS_VAR_NEXTLINKEXPRESS (the next page URL, such as "http://h/?p=${page(1,1)}";
 * given, the crawl is paged), SYS_VAR_NEXTPAGEMAXTIMES, SYS_VAR_REVERSED ("true": the records
 * come last page first) and SYS_VAR_RESULTLIMIT (the most records returned).
 */
public class CrawlRunner {

    /** How deep the nested sites' crawls are built. */
    private static final int NESTED_DEPTH = 2;

    private final ServiceContext context;

    public CrawlRunner(ServiceContext context) {
        this.context = context;
    }

    /** The crawl of the site's current rules. */
    public CrawlResult buildCrawl(Crawler_SiteTable site) {
        return buildCrawl(site, null, null);
    }

    /** The crawl of the site's rules version (null: current), with only the data rules ids (null: all). */
    public CrawlResult buildCrawl(Crawler_SiteTable site, Long rulesVerId, Long[] ids) {
        return build(site, rulesVerId, ids, NESTED_DEPTH);
    }

    private CrawlResult build(Crawler_SiteTable site, Long rulesVerId, Long[] ids, int depth) {
        CrawlResult result = new CrawlResult();
        result.setSiteId(site.getId());
        result.setLabel(site.getName());
        result.setMaxDepth(depth);
        if (site.getHttpRequestId() != null) {
            result.setCopyableRecord(context.getHttpRequestDao().findById(site.getHttpRequestId()));
            result.setRecordKey(site.getHttpRequestId());
        }
        List<Long> chosen = ids == null || ids.length == 0 ? null : Arrays.asList(ids);
        List<CrawlRecord> records = new ArrayList<CrawlRecord>();
        for (Crawler_DataRulesTable row : context.getRulesDao().exportRules(site.getId(), rulesVerId)) {
            boolean variable = "2".equals(row.getLabelType());
            if (variable) {
                applyVariable(result, row);
            } else if (chosen != null && !chosen.contains(row.getId())) {
                continue;
            }
            CrawlRecord record = toRecord(row, variable);
            if (record.isNested() && row.getNestedSiteId() != null && depth > 0) {
                Crawler_SiteTable nestedSite = context.getSiteDao().findById(row.getNestedSiteId());
                if (nestedSite != null) {
                    record.setResult(build(nestedSite, null, null, depth - 1));
                }
            }
            result.setPagedMode(result.isPagedMode() || record.isLoop());
            result.setPaged(result.isPaged() || record.isNextLink());
            records.add(record);
        }
        result.getPages().add(records);
        return result;
    }

    private static void applyVariable(CrawlResult result, Crawler_DataRulesTable row) {
        String value = row.getDefaultValue() == null ? row.getLabelCombination() : row.getDefaultValue();
        boolean given = value != null && !value.trim().isEmpty();
        if ("SYS_VAR_NEXTLINKEXPRESS".equals(row.getName()) && given) {
            result.setPaged(true);
        } else if ("SYS_VAR_REVERSED".equals(row.getName())) {
            result.setReversed("true".equalsIgnoreCase(value));
        } else if ("SYS_VAR_RESULTLIMIT".equals(row.getName()) && given) {
            result.setLimit(Integer.valueOf(value.trim()));
        }
    }

    private static CrawlRecord toRecord(Crawler_DataRulesTable row, boolean variable) {
        CrawlRecord record = new CrawlRecord();
        record.setRuleId(row.getId());
        record.setRuleVerId(row.getRulesVerId());
        record.setName(row.getName());
        record.setType(variable ? "2" : "1");
        record.setIndex(String.valueOf(row.getId()));
        if (variable) {
            record.setDefaultContent(row.getDefaultValue() == null ? row.getLabelCombination() : row.getDefaultValue());
            return record;
        }
        record.setActive(true);
        String mode = row.getSearchMode() == null ? row.getRulesType() : row.getSearchMode();
        record.setSearchMode(mode == null ? null : mode.trim().toLowerCase());
        record.setExpression("label".equals(record.getSearchMode()) ? row.getLabelCombination() : row.getSelectExpress());
        record.setProperty(row.getSelectType());
        record.setDefaultContent(row.getDefaultValue());
        record.setRequired(isTrue(row.getField21()));
        record.setNextLink("next".equals(row.getField22()));
        record.setPreviousLink("previous".equals(row.getField22()));
        record.setStartString(row.getField23());
        record.setEndString(row.getField24());
        record.setMergePattern(row.getField25());
        record.setAfterPipes(split(row.getField26(), "[,\r\n]+"));
        record.setMustContain(row.getField27());
        record.setCantContain(row.getField28());
        record.setExcludeText(row.getField29());
        record.setReplaceText(row.getField30());
        record.setRegex(row.getField31());
        record.setCondition(row.getField32());
        record.setFieldRules(row.getField33());
        record.setKeyword(row.getField34());
        record.setLabelSource(row.getField36());
        record.setTemplate(row.getField37());
        record.setValueTemplate(row.getField38());
        record.setFirstMatchOnly(isTrue(row.getField39()));
        record.setFileItem(isTrue(row.getField40()));
        record.setAuxiliary(isTrue(row.getField41()));
        record.setLoop(isTrue(row.getField42()));
        record.setLinkPattern(row.getField43());
        record.setSuffix(row.getField47());
        record.setEnabled(isTrue(row.getField47()));
        record.setNested(isTrue(row.getIsNested()));
        record.setAbsolute(isTrue(row.getIsAbsolute()));
        record.setAbsoluteUrlBase(row.getAbsoluteUrlBase());
        record.setAbsoluteUrlRegex(row.getAbsoluteUrlRegex());
        String[] handlers = split(row.getField35(), "[,\\s]+");
        record.setArgs(handlers != null ? handlers : defaultHandlers(record));
        return record;
    }

    /** The handlers of the settings the record has, in the order the class comment gives. */
    private static String[] defaultHandlers(CrawlRecord record) {
        List<String> handlers = new ArrayList<String>();
        add(handlers, record.getAfterPipes() != null, "10");
        add(handlers, given(record.getRegex()) && !record.isEnabled(), "2");
        add(handlers, record.isEnabled() && given(record.getKeyword()), "1");
        add(handlers, given(record.getMustContain()), "4");
        add(handlers, given(record.getCantContain()), "5");
        add(handlers, given(record.getExcludeText()), "8");
        add(handlers, given(record.getReplaceText()), "9");
        add(handlers, given(record.getCondition()), "7");
        add(handlers, given(record.getTemplate()), "13");
        add(handlers, given(record.getValueTemplate()), "3");
        add(handlers, record.isAbsolute() || record.isNextLink() || record.isPreviousLink() || record.isNested(), "6");
        add(handlers, given(record.getFieldRules()), "15");
        add(handlers, true, "11");
        add(handlers, given(record.getDefaultContent()), "12");
        add(handlers, record.isNested(), "0");
        return handlers.toArray(new String[0]);
    }

    private static void add(List<String> handlers, boolean wanted, String handler) {
        if (wanted) {
            handlers.add(handler);
        }
    }

    private static boolean given(String text) {
        return text != null && !text.trim().isEmpty();
    }

    private static boolean isTrue(String flag) {
        return "true".equalsIgnoreCase(flag == null ? null : flag.trim());
    }

    private static String[] split(String text, String separators) {
        if (!given(text)) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        for (String part : text.trim().split(separators)) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts.isEmpty() ? null : parts.toArray(new String[0]);
    }
}
