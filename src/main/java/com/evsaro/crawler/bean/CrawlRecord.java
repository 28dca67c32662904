package com.evsaro.crawler.bean;

import app.crawler.CrawlResult;

import java.io.Serializable;
import java.util.TimeZone;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * One extraction rule of a site and, copied from it, one value it extracted. The rule part is set
 * by CrawlRunner from a Crawler_DataRulesTable row; RuleExecutor copies the rule for each value it
 * finds and the value handlers (see TemplateTagProcessor) then work on the copy.
 * <p>
 * The handlers name the one value in several ways: content, realValue, resolved, node, the
 * String result and subUrl all read or write {@link #getValue() value}.
 */
@Getter
@Setter
public class CrawlRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern REMOTE = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);

    /** The rule row's id and rules version. */
    private Long ruleId;
    private Long ruleVerId;
    private String name;
    /** "1" for a data rule, "2" for a variable (such as SYS_VAR_NEXTLINKEXPRESS). */
    private String type;
    /** The rule's key: values of paged records with the same index are merged. */
    private String index;

    /** How the value is found: "xpath", "css", "regex", "string", "label", or none. */
    private String searchMode;
    /** The XPath, CSS selector (a trailing "/@name" reads an attribute), regex or label text. */
    private String expression;
    /** What a matched element gives: innerHTML (default), outerHTML or innerTEXT. */
    private String property;
    /** Text before and after the value: "string" mode takes every text between them; other modes search only the first such part. */
    private String startString;
    private String endString;
    /** The name of a record whose value is searched instead of the page. */
    private String labelSource;
    /** The value when nothing is found; for a variable, its value. */
    private String defaultContent;

    /** Extracted in the record pass (a data rule, a next or previous page rule). */
    private boolean active;
    /** Extracted when the next page link is resolved (every rule). */
    private boolean visible = true;
    /** Extracted first and kept out of the results; labels can use its value. */
    private boolean auxiliary;
    private boolean nextLink;
    private boolean previousLink;
    /** A regex a next page link must match. */
    private String linkPattern;
    /** A file to download: the file handler gets it with its record group. */
    private boolean fileItem;
    /** An empty value fails the page. */
    private boolean required;
    /** Gives one value per item of a list page rather than one joined value. */
    private boolean loop;

    /** The value handlers to run, by number (see TemplateTagProcessor), and the next one to run. */
    private String[] args = new String[0];
    private int step;

    /** Tag strip labels: "div", "&lt;div&gt;+" (the whole block) or the aliases nbsp, space, enter, tab. */
    private String[] afterPipes;
    /** Length filter: "&gt;n" keeps values longer than n characters, "&lt;n" shorter. */
    private String condition;
    /** The regex whose group 1 the regex extract handler keeps; the regex item lookup reads variables with it. */
    private String regex;
    private boolean firstMatchOnly;
    /** Regex item lookup: the template whose variables are looked up in the page URL. */
    private String keyword;
    private String suffix;
    private boolean enabled;
    /** "${UUID}" or "${SYSTEM-TIME(format)}": the value of a record that has none. */
    private String template;
    /** A template such as "a${this}b" that the value is put into. */
    private String valueTemplate;
    /** A function such as compareDate(this,sysDate.add(dd-2)). */
    private String fieldRules;
    private String timeZoneId = TimeZone.getDefault().getID();
    /** Text the value must contain, must not contain, loses, and "old=>new" lines of replacements. */
    private String mustContain;
    private String cantContain;
    private String excludeText;
    private String replaceText;
    /** A relative link value is made absolute against absoluteUrlBase, else the page URL. */
    private boolean absolute;
    private String absoluteUrlBase;
    private String absoluteUrlRegex;
    /** How paged values merge: "C1 text C2" joins them with text, "C2" keeps the latest. */
    private String mergePattern;

    /** The value is a link to a page whose records (crawled with result's rules) are added. */
    private boolean nested;
    private CrawlResult result;
    /** The crawl of the page the value came from; used when result is null. */
    private transient CrawlResult fallbackResult;

    /** The value, the URL of the page it came from, and whether it is left out of the results. */
    private String value;
    private String url;
    private boolean skipped;

    /** A copy to hold one value: the rule's settings with no value yet. */
    public CrawlRecord copy() {
        CrawlRecord copy = new CrawlRecord();
        copy.ruleId = ruleId;
        copy.ruleVerId = ruleVerId;
        copy.name = name;
        copy.type = type;
        copy.index = index;
        copy.searchMode = searchMode;
        copy.expression = expression;
        copy.property = property;
        copy.startString = startString;
        copy.endString = endString;
        copy.labelSource = labelSource;
        copy.defaultContent = defaultContent;
        copy.active = active;
        copy.visible = visible;
        copy.auxiliary = auxiliary;
        copy.nextLink = nextLink;
        copy.previousLink = previousLink;
        copy.linkPattern = linkPattern;
        copy.fileItem = fileItem;
        copy.required = required;
        copy.loop = loop;
        copy.args = args;
        copy.afterPipes = afterPipes;
        copy.condition = condition;
        copy.regex = regex;
        copy.firstMatchOnly = firstMatchOnly;
        copy.keyword = keyword;
        copy.suffix = suffix;
        copy.enabled = enabled;
        copy.template = template;
        copy.valueTemplate = valueTemplate;
        copy.fieldRules = fieldRules;
        copy.timeZoneId = timeZoneId;
        copy.mustContain = mustContain;
        copy.cantContain = cantContain;
        copy.excludeText = excludeText;
        copy.replaceText = replaceText;
        copy.absolute = absolute;
        copy.absoluteUrlBase = absoluteUrlBase;
        copy.absoluteUrlRegex = absoluteUrlRegex;
        copy.mergePattern = mergePattern;
        copy.nested = nested;
        copy.result = result;
        copy.fallbackResult = fallbackResult;
        copy.url = url;
        return copy;
    }

    /** The value, as the tag strip and nested page handlers call it. */
    public String getContent() {
        return value;
    }

    public void setContent(String content) {
        this.value = content;
    }

    /** The value, as the date compare handler calls it. */
    public String getRealValue() {
        return value;
    }

    /** Sets the value to the node's text; null clears it. */
    public void setNode(Object node) {
        this.value = node == null ? null : node.toString();
    }

    /** The value, as the template handler calls it. */
    public String getResolved() {
        return value;
    }

    public void setResolved(String resolved) {
        this.value = resolved;
    }

    /** The crawl (another site's rules) of a nested rule's sub page. */
    public void setResult(CrawlResult result) {
        this.result = result;
    }

    /** Sets the value to the regex item lookup's result. */
    public void setResult(String result) {
        this.value = result;
    }

    /** The value: for a nested rule, the link to the sub page (or the sub page itself). */
    public String getSubUrl() {
        return value;
    }

    /** Whether the nested value is a link to fetch rather than the sub page's HTML. */
    public boolean isRemote() {
        return value != null && REMOTE.matcher(value.trim()).matches();
    }

    /** The text the regex item lookup reads: the URL of the page the value came from. */
    public String getSourceContent() {
        return url;
    }
}
