/*
 * Holds one crawl rule's settings as a plain mutable bean. Every field is private, starts null
 * because there is no constructor, and is reached only through a getter and setter pair that
 * stores and returns the value unchanged, with no checks. Flags such as isAbsolute or isLoop are
 * Strings, not booleans, so their meaning rests on whatever text the setter is given. The only
 * logic is isXPath, which reads searchMode at each call.
 */
package com.evsaro.web.jsonrpc.bo;

public class CrawlRulesBo {

	/**
	 * Boxed Long, so null until set; unboxing it to a long without a null check throws
	 * NullPointerException.
	 */
	private Long id;	
	
	/**
	 * Like every Long field here, this may be null and is never checked against another record by
	 * this class.
	 */
	private Long webCrawlerId;	
	
	private Long siteId;	
	
	private String name;	
	
	private String defaultValue;	
	
	/**
	 * Kept as text; no accepted values are defined here, so the code that sets it and the code
	 * that reads it must agree on what marks it as on.
	 */
	private String isAbsolute;	
	
	private String isCantNull;	
	
	/**
	 * Plain text with no set of allowed values enforced.
	 */
	private String labelType;
	
	private String isOffset;
	
	/**
	 * The start and end strings are kept as given; an empty string and null stay distinct.
	 */
	private String startString;	
	
	private String endString;	
	
	private String mergeRules;	
	
	private String excludeHtmlTags;	
	
	private String mustContainText;	
	
	private String cantContainText;	
	
	private String excludeText;	
	
	private String replaceText;	
	
	private String regexFilter;	
	
	/**
	 * A String, not a number, so a value such as "abc" is accepted here and any parsing falls to
	 * the reader.
	 */
	private String textLen;	
	
	private String functionExpression;	
	
	private String searchRegex;	
	
	private String labelCombination;	
	
	/**
	 * The only field with logic attached: isXPath compares it to "xpath" without regard to case.
	 */
	private String searchMode;	
	
	private String filterSort;

	private String valueFromLabel;	
	
	private String isPublic;
	
	/**
	 * Both filter ids are independent boxed Longs; setting one does not touch the other.
	 */
	private Long filterInterId;
	
	private Long filterPluginId;
	
	private String isDownload;	
	
	/**
	 * Like the other id fields, may stay null when no file-save plug-in id is set.
	 */
	private Long fileSavePluginId;
	
	private String isTemp;
	
	private String isLoop;
	
	private String isStartPosition;
	
	private String isNested;
	
	private String isURL;
	
	/**
	 * Null unless set; nothing here ties it to isNested.
	 */
	private Long nestedSiteId;
	
	private String isConvertEncoding;
	
	/**
	 * Held separately from isConvertEncoding; setting the name does not set the flag.
	 */
	private String convertEncode;
	
	/**
	 * Each isRegex flag is its own String, separate from the text field it sits beside.
	 */
	private String isRegexMustContainText;
	
	private String isRegexCantContainText;
	
	private String isRegexExcludeText;
	
	private String isRegexReplaceText;
	
	private String isDefaultValue;	
	
	/**
	 * Stored as raw text and never compiled here, so an invalid pattern is accepted without error.
	 */
	private String fileSavePluginRegex;
	
	private String fileSaveSubDir;
	
	private String absoluteUrlRegex;
	
	private String absoluteUrlBase;
	
	private String isDataOrigin;
	
	private String dataOrigin;
	
	/**
	 * Script text is kept as a String and not evaluated by this class.
	 */
	private String javascriptFilter;
	
	private String isSingleMatch;
	
	private String textComposition;
	
	private String isHtmlPreprocess;
	
	private String loopSplit;
	
	/**
	 * Boxed Long, null until set, like id and the other ids.
	 */
	private Long rulesVerId;

	/**
	 * selectExpress and selectType are not read by isXPath, which looks only at searchMode.
	 */
	private String selectExpress;

	private String selectType;
	
	/**
	 * Returns true only when searchMode equals "xpath" ignoring case: "XPath" gives true, "xpath "
	 * with a trailing space gives false. Because the literal calls equalsIgnoreCase, a null
	 * searchMode gives false rather than throwing.
	 */
	public boolean isXPath(){
		if("xpath".equalsIgnoreCase(searchMode))
			return true;
		return false;
	}

	/**
	 * Each accessor below only returns or replaces its field; none copies, trims or checks, so
	 * passing null to a setter clears the value.
	 */
	public Long getWebCrawlerId() {
		return webCrawlerId;
	}

	public void setWebCrawlerId(Long webCrawlerId) {
		this.webCrawlerId = webCrawlerId;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getIsAbsolute() {
		return isAbsolute;
	}

	public void setIsAbsolute(String isAbsolute) {
		this.isAbsolute = isAbsolute;
	}

	public String getIsCantNull() {
		return isCantNull;
	}

	public void setIsCantNull(String isCantNull) {
		this.isCantNull = isCantNull;
	}

	public String getLabelType() {
		return labelType;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}
	
	/**
	 * Text flag, returned exactly as set.
	 */
	public String getIsOffset() {
		return isOffset;
	}

	public void setIsOffset(String isOffset) {
		this.isOffset = isOffset;
	}

	public String getStartString() {
		return startString;
	}

	public void setStartString(String startString) {
		this.startString = startString;
	}

	public String getEndString() {
		return endString;
	}

	public void setEndString(String endString) {
		this.endString = endString;
	}

	public String getMergeRules() {
		return mergeRules;
	}

	public void setMergeRules(String mergeRules) {
		this.mergeRules = mergeRules;
	}

	public String getExcludeHtmlTags() {
		return excludeHtmlTags;
	}

	public void setExcludeHtmlTags(String excludeHtmlTags) {
		this.excludeHtmlTags = excludeHtmlTags;
	}

	public String getMustContainText() {
		return mustContainText;
	}

	public void setMustContainText(String mustContainText) {
		this.mustContainText = mustContainText;
	}

	public String getCantContainText() {
		return cantContainText;
	}

	public void setCantContainText(String cantContainText) {
		this.cantContainText = cantContainText;
	}

	public String getExcludeText() {
		return excludeText;
	}

	public void setExcludeText(String excludeText) {
		this.excludeText = excludeText;
	}

	public String getReplaceText() {
		return replaceText;
	}

	public void setReplaceText(String replaceText) {
		this.replaceText = replaceText;
	}

	public String getRegexFilter() {
		return regexFilter;
	}

	public void setRegexFilter(String regexFilter) {
		this.regexFilter = regexFilter;
	}

	/**
	 * Returns the raw text, not a parsed length.
	 */
	public String getTextLen() {
		return textLen;
	}

	public void setTextLen(String textLen) {
		this.textLen = textLen;
	}

	public String getFunctionExpression() {
		return functionExpression;
	}

	public void setFunctionExpression(String functionExpression) {
		this.functionExpression = functionExpression;
	}

	public String getSearchRegex() {
		return searchRegex;
	}

	public void setSearchRegex(String searchRegex) {
		this.searchRegex = searchRegex;
	}

	public String getLabelCombination() {
		return labelCombination;
	}

	public void setLabelCombination(String labelCombination) {
		this.labelCombination = labelCombination;
	}

	public String getSearchMode() {
		return searchMode;
	}

	/**
	 * Because isXPath reads the field at each call, changing searchMode changes its result at
	 * once.
	 */
	public void setSearchMode(String searchMode) {
		this.searchMode = searchMode;
	}

	public String getFilterSort() {
		return filterSort;
	}

	public void setFilterSort(String filterSort) {
		this.filterSort = filterSort;
	}

	public String getValueFromLabel() {
		return valueFromLabel;
	}

	public void setValueFromLabel(String valueFromLabel) {
		this.valueFromLabel = valueFromLabel;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public Long getFilterInterId() {
		return filterInterId;
	}

	public void setFilterInterId(Long filterInterId) {
		this.filterInterId = filterInterId;
	}

	public Long getFilterPluginId() {
		return filterPluginId;
	}

	public void setFilterPluginId(Long filterPluginId) {
		this.filterPluginId = filterPluginId;
	}

	/**
	 * Returns the text flag as set; null when never set.
	 */
	public String getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(String isDownload) {
		this.isDownload = isDownload;
	}

	public Long getFileSavePluginId() {
		return fileSavePluginId;
	}

	public void setFileSavePluginId(Long fileSavePluginId) {
		this.fileSavePluginId = fileSavePluginId;
	}

	public String getIsTemp() {
		return isTemp;
	}

	public void setIsTemp(String isTemp) {
		this.isTemp = isTemp;
	}

	public String getIsLoop() {
		return isLoop;
	}

	public void setIsLoop(String isLoop) {
		this.isLoop = isLoop;
	}

	public String getIsStartPosition() {
		return isStartPosition;
	}

	public void setIsStartPosition(String isStartPosition) {
		this.isStartPosition = isStartPosition;
	}

	public String getIsNested() {
		return isNested;
	}

	public void setIsNested(String isNested) {
		this.isNested = isNested;
	}

	public String getIsURL() {
		return isURL;
	}

	/**
	 * Stores the value as given; no check that it forms a URL.
	 */
	public void setIsURL(String isURL) {
		this.isURL = isURL;
	}

	public Long getNestedSiteId() {
		return nestedSiteId;
	}

	public void setNestedSiteId(Long nestedSiteId) {
		this.nestedSiteId = nestedSiteId;
	}

	public String getIsConvertEncoding() {
		return isConvertEncoding;
	}

	public void setIsConvertEncoding(String isConvertEncoding) {
		this.isConvertEncoding = isConvertEncoding;
	}

	public String getConvertEncode() {
		return convertEncode;
	}

	/**
	 * Sets only the encoding name; isConvertEncoding is set on its own.
	 */
	public void setConvertEncode(String convertEncode) {
		this.convertEncode = convertEncode;
	}

	public String getIsRegexMustContainText() {
		return isRegexMustContainText;
	}

	public void setIsRegexMustContainText(String isRegexMustContainText) {
		this.isRegexMustContainText = isRegexMustContainText;
	}

	public String getIsRegexCantContainText() {
		return isRegexCantContainText;
	}

	public void setIsRegexCantContainText(String isRegexCantContainText) {
		this.isRegexCantContainText = isRegexCantContainText;
	}

	public String getIsRegexExcludeText() {
		return isRegexExcludeText;
	}

	public void setIsRegexExcludeText(String isRegexExcludeText) {
		this.isRegexExcludeText = isRegexExcludeText;
	}

	public String getIsRegexReplaceText() {
		return isRegexReplaceText;
	}

	public void setIsRegexReplaceText(String isRegexReplaceText) {
		this.isRegexReplaceText = isRegexReplaceText;
	}

	public String getIsDefaultValue() {
		return isDefaultValue;
	}

	public void setIsDefaultValue(String isDefaultValue) {
		this.isDefaultValue = isDefaultValue;
	}

	/**
	 * Returns the pattern text uncompiled.
	 */
	public String getFileSavePluginRegex() {
		return fileSavePluginRegex;
	}

	public void setFileSavePluginRegex(String fileSavePluginRegex) {
		this.fileSavePluginRegex = fileSavePluginRegex;
	}

	public String getFileSaveSubDir() {
		return fileSaveSubDir;
	}

	public void setFileSaveSubDir(String fileSaveSubDir) {
		this.fileSaveSubDir = fileSaveSubDir;
	}

	public String getAbsoluteUrlRegex() {
		return absoluteUrlRegex;
	}

	public void setAbsoluteUrlRegex(String absoluteUrlRegex) {
		this.absoluteUrlRegex = absoluteUrlRegex;
	}

	public String getAbsoluteUrlBase() {
		return absoluteUrlBase;
	}

	public void setAbsoluteUrlBase(String absoluteUrlBase) {
		this.absoluteUrlBase = absoluteUrlBase;
	}

	public String getIsDataOrigin() {
		return isDataOrigin;
	}

	public void setIsDataOrigin(String isDataOrigin) {
		this.isDataOrigin = isDataOrigin;
	}

	public String getDataOrigin() {
		return dataOrigin;
	}

	public void setDataOrigin(String dataOrigin) {
		this.dataOrigin = dataOrigin;
	}

	public String getJavascriptFilter() {
		return javascriptFilter;
	}

	public void setJavascriptFilter(String javascriptFilter) {
		this.javascriptFilter = javascriptFilter;
	}

	/**
	 * Text flag, returned exactly as set.
	 */
	public String getIsSingleMatch() {
		return isSingleMatch;
	}

	public void setIsSingleMatch(String isSingleMatch) {
		this.isSingleMatch = isSingleMatch;
	}

	public String getTextComposition() {
		return textComposition;
	}

	public void setTextComposition(String textComposition) {
		this.textComposition = textComposition;
	}

	public String getIsHtmlPreprocess() {
		return isHtmlPreprocess;
	}

	public void setIsHtmlPreprocess(String isHtmlPreprocess) {
		this.isHtmlPreprocess = isHtmlPreprocess;
	}

	/**
	 * The id accessors come here, after the others, though id is the first field declared.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLoopSplit() {
		return loopSplit;
	}

	/**
	 * Stored as given; splitting by this value is left to the reader.
	 */
	public void setLoopSplit(String loopSplit) {
		this.loopSplit = loopSplit;
	}

	public Long getRulesVerId() {
		return rulesVerId;
	}

	public void setRulesVerId(Long rulesVerId) {
		this.rulesVerId = rulesVerId;
	}

	public String getSelectExpress() {
		return selectExpress;
	}

	/**
	 * Stores the expression text as given; nothing here compiles or checks it.
	 */
	public void setSelectExpress(String selectExpress) {
		this.selectExpress = selectExpress;
	}

	public String getSelectType() {
		return selectType;
	}

	/**
	 * isXPath does not consult this value; it reads only searchMode.
	 */
	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}
	
	

	
	
}
