/*
 * Holds one extraction rule of a site as a JDO row: type, parent and rules-version ids, group,
 * sort order and step, creator and modifier with their times, a label with default value and
 * combination, nesting settings, a URL regex and base, a select expression and type, and numbered
 * String columns field21 to field53. The full constructor fills every field but siteId from 56
 * positional arguments. Apart from primaryKey, the other members are plain getters and setters
 * that neither check nor convert values.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;

import java.io.Serializable;
import java.util.Date;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * An extraction rule of a site's rules version: label, expression and options.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_DataRulesTable implements DataRecord, Serializable {

    /**
     * Kept constant so Java serialization accepts copies written earlier; changing it makes those
     * copies fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The IDENTITY strategy lets the datastore choose this on insert, but setId and the full
     * constructor can also place a value.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    /** The site the row belongs to. */
    @Persistent
    private Long siteId;

    /**
     * A free-form String, so the class puts no limit on which rule types may be stored.
     */
    @Persistent
    private String rulesType;

    /**
     * A Long wrapper that keeps null as null, with no check that it names an existing row.
     */
    @Persistent
    private Long parentId;

    /**
     * No link to another row is enforced here, and the value is stored as given.
     */
    @Persistent
    private Long rulesVerId;

    /**
     * A String rather than a Boolean, so which values mean yes or no is left to callers, and
     * nothing here checks it.
     */
    @Persistent
    private String isAbsolute;

    @Persistent
    private Long groupId;

    /**
     * Integer wrappers such as this one, step and index read back null when never set, so unboxing
     * them needs a null check first.
     */
    @Persistent
    private Integer sortOrder;

    @Persistent
    private Integer step;

    @Persistent
    private String remark;

    @Persistent
    private String creator;

    /**
     * createTime and modifyTime hold java.util.Date objects that are shared, not copied, on both
     * get and set.
     */
    @Persistent
    private Date createTime;

    @Persistent
    private String modifier;

    @Persistent
    private Date modifyTime;

    @Persistent
    private String labelType;

    @Persistent
    private String name;

    /**
     * Mapped to a CLOB column so the text is not held to the default string column length; the
     * same applies to labelCombination and selectExpress.
     */
    @Persistent
    @Column(jdbcType = "CLOB")
    private String defaultValue;

    @Persistent
    @Column(jdbcType = "CLOB")
    private String labelCombination;

    /**
     * Stored independently of isNested, and nothing here keeps the two consistent.
     */
    @Persistent
    private Long nestedSiteId;

    /**
     * Like isAbsolute, a String flag whose accepted values are not checked here.
     */
    @Persistent
    private String isNested;

    @Persistent
    private String searchMode;

    /**
     * Each fieldN column sits at position N in the full constructor's argument list, which helps
     * keep calls in order.
     */
    @Persistent
    private String field21;

    @Persistent
    private String field22;

    @Persistent
    private String field23;

    @Persistent
    private String field24;

    @Persistent
    private String field25;

    @Persistent
    private String field26;

    @Persistent
    private String field27;

    @Persistent
    private String field28;

    @Persistent
    private String field29;

    @Persistent
    private String field30;

    @Persistent
    private String field31;

    @Persistent
    private String field32;

    @Persistent
    private String field33;

    @Persistent
    private String field34;

    @Persistent
    private String field35;

    @Persistent
    private String field36;

    @Persistent
    private String field37;

    @Persistent
    private String field38;

    @Persistent
    private String field39;

    @Persistent
    private String field40;

    @Persistent
    private String field41;

    @Persistent
    private String field42;

    @Persistent
    private String field43;

    @Persistent
    private String field44;

    /**
     * absoluteUrlRegex and absoluteUrlBase take constructor positions 45 and 46, between field44
     * and field47.
     */
    @Persistent
    private String absoluteUrlRegex;

    /**
     * Stored separately from the regex, and neither is checked against the other.
     */
    @Persistent
    private String absoluteUrlBase;

    @Persistent
    private String field47;

    @Persistent
    private String field48;

    @Persistent
    private String field49;

    @Persistent
    private String field50;

    @Persistent
    private String field51;

    @Persistent
    private String field52;

    @Persistent
    private String field53;

    /**
     * A plain Integer with no range enforced, and null is allowed.
     */
    @Persistent
    private Integer index;

    @Persistent
    @Column(jdbcType = "CLOB")
    private String selectExpress;

    /**
     * A plain String, and no set of allowed types is defined or enforced here.
     */
    @Persistent
    private String selectType;

    /**
     * JDO builds instances through this no-argument constructor when reading rows, and every
     * field, siteId included, starts null.
     */
    public Crawler_DataRulesTable() {
    }

    /**
     * The arguments are positional and most are String, so swapping two of them still compiles and
     * silently stores values in the wrong columns. For example, passing a select type where
     * selectExpress is expected puts it in the CLOB column. siteId is not among the arguments and
     * stays null until setSiteId is called.
     */
    public Crawler_DataRulesTable(Long id, String rulesType, Long parentId, Long rulesVerId,
            String isAbsolute, Long groupId, Integer sortOrder, Integer step, String remark,
            String creator, Date createTime, String modifier, Date modifyTime, String labelType,
            String name, String defaultValue, String labelCombination, Long nestedSiteId,
            String isNested, String searchMode, String field21, String field22, String field23,
            String field24, String field25, String field26, String field27, String field28,
            String field29, String field30, String field31, String field32, String field33,
            String field34, String field35, String field36, String field37, String field38,
            String field39, String field40, String field41, String field42, String field43,
            String field44, String absoluteUrlRegex, String absoluteUrlBase, String field47,
            String field48, String field49, String field50, String field51, String field52,
            String field53, Integer index, String selectExpress, String selectType) {
        // Each argument is stored as given, without copying or null checks, so Date arguments stay
        // shared with the caller.
        this.id = id;
        this.rulesType = rulesType;
        this.parentId = parentId;
        this.rulesVerId = rulesVerId;
        this.isAbsolute = isAbsolute;
        this.groupId = groupId;
        this.sortOrder = sortOrder;
        this.step = step;
        this.remark = remark;
        this.creator = creator;
        this.createTime = createTime;
        this.modifier = modifier;
        this.modifyTime = modifyTime;
        this.labelType = labelType;
        this.name = name;
        this.defaultValue = defaultValue;
        this.labelCombination = labelCombination;
        this.nestedSiteId = nestedSiteId;
        this.isNested = isNested;
        this.searchMode = searchMode;
        this.field21 = field21;
        this.field22 = field22;
        this.field23 = field23;
        this.field24 = field24;
        this.field25 = field25;
        this.field26 = field26;
        this.field27 = field27;
        this.field28 = field28;
        this.field29 = field29;
        this.field30 = field30;
        this.field31 = field31;
        this.field32 = field32;
        this.field33 = field33;
        this.field34 = field34;
        this.field35 = field35;
        this.field36 = field36;
        this.field37 = field37;
        this.field38 = field38;
        this.field39 = field39;
        this.field40 = field40;
        this.field41 = field41;
        this.field42 = field42;
        this.field43 = field43;
        this.field44 = field44;
        this.absoluteUrlRegex = absoluteUrlRegex;
        this.absoluteUrlBase = absoluteUrlBase;
        this.field47 = field47;
        this.field48 = field48;
        this.field49 = field49;
        this.field50 = field50;
        this.field51 = field51;
        this.field52 = field52;
        this.field53 = field53;
        this.index = index;
        this.selectExpress = selectExpress;
        this.selectType = selectType;
    }

    /**
     * Returns id as the DataRecord key, which is null for a row not yet stored unless a value was
     * set by hand.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRulesVerId() {
        return rulesVerId;
    }

    public void setRulesVerId(Long rulesVerId) {
        this.rulesVerId = rulesVerId;
    }

    public void setIsAbsolute(String isAbsolute) {
        this.isAbsolute = isAbsolute;
    }

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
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

    public void setLabelCombination(String labelCombination) {
        this.labelCombination = labelCombination;
    }

    /**
     * Returned whether or not isNested is set, so callers decide whether it applies.
     */
    public Long getNestedSiteId() {
        return nestedSiteId;
    }

    public void setNestedSiteId(Long nestedSiteId) {
        this.nestedSiteId = nestedSiteId;
    }

    /**
     * Returns the String flag, so compare it with equals, since == checks identity, not content.
     */
    public String getIsNested() {
        return isNested;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    public void setAbsoluteUrlRegex(String absoluteUrlRegex) {
        this.absoluteUrlRegex = absoluteUrlRegex;
    }

    public void setAbsoluteUrlBase(String absoluteUrlBase) {
        this.absoluteUrlBase = absoluteUrlBase;
    }

    /**
     * May return null, so callers must handle that before unboxing.
     */
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setSelectExpress(String selectExpress) {
        this.selectExpress = selectExpress;
    }

    public void setSelectType(String selectType) {
        this.selectType = selectType;
    }

    public Long getSiteId() {
        return siteId;
    }

    /**
     * The only way to set siteId, since the full constructor leaves it out.
     */
    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getRulesType() {
        return rulesType;
    }

    public void setRulesType(String rulesType) {
        this.rulesType = rulesType;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getIsAbsolute() {
        return isAbsolute;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the wrapper as stored; null means no order was given and is not treated as zero
     * here.
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Returns the stored Date itself, so changing it changes this row's createTime too.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date object, not a copy, and no member sets this time automatically.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    /**
     * Likewise shared, and not touched by the other setters, so a caller changing a rule must
     * update it.
     */
    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Returns the CLOB-mapped text unchanged, or null when never set.
     */
    public String getLabelCombination() {
        return labelCombination;
    }

    public void setIsNested(String isNested) {
        this.isNested = isNested;
    }

    public String getSearchMode() {
        return searchMode;
    }

    /**
     * A plain accessor like its neighbours up to field53: the value is returned and stored as
     * given, with no trimming or validation.
     */
    public String getField21() {
        return field21;
    }

    public void setField21(String field21) {
        this.field21 = field21;
    }

    public String getField22() {
        return field22;
    }

    public void setField22(String field22) {
        this.field22 = field22;
    }

    public String getField23() {
        return field23;
    }

    public void setField23(String field23) {
        this.field23 = field23;
    }

    public String getField24() {
        return field24;
    }

    public void setField24(String field24) {
        this.field24 = field24;
    }

    public String getField25() {
        return field25;
    }

    public void setField25(String field25) {
        this.field25 = field25;
    }

    public String getField26() {
        return field26;
    }

    public void setField26(String field26) {
        this.field26 = field26;
    }

    public String getField27() {
        return field27;
    }

    public void setField27(String field27) {
        this.field27 = field27;
    }

    public String getField28() {
        return field28;
    }

    public void setField28(String field28) {
        this.field28 = field28;
    }

    public String getField29() {
        return field29;
    }

    public void setField29(String field29) {
        this.field29 = field29;
    }

    public String getField30() {
        return field30;
    }

    public void setField30(String field30) {
        this.field30 = field30;
    }

    public String getField31() {
        return field31;
    }

    public void setField31(String field31) {
        this.field31 = field31;
    }

    public String getField32() {
        return field32;
    }

    public void setField32(String field32) {
        this.field32 = field32;
    }

    public String getField33() {
        return field33;
    }

    public void setField33(String field33) {
        this.field33 = field33;
    }

    public String getField34() {
        return field34;
    }

    public void setField34(String field34) {
        this.field34 = field34;
    }

    public String getField35() {
        return field35;
    }

    public void setField35(String field35) {
        this.field35 = field35;
    }

    public String getField36() {
        return field36;
    }

    public void setField36(String field36) {
        this.field36 = field36;
    }

    public String getField37() {
        return field37;
    }

    public void setField37(String field37) {
        this.field37 = field37;
    }

    public String getField38() {
        return field38;
    }

    public void setField38(String field38) {
        this.field38 = field38;
    }

    public String getField39() {
        return field39;
    }

    public void setField39(String field39) {
        this.field39 = field39;
    }

    public String getField40() {
        return field40;
    }

    public void setField40(String field40) {
        this.field40 = field40;
    }

    public String getField41() {
        return field41;
    }

    public void setField41(String field41) {
        this.field41 = field41;
    }

    public String getField42() {
        return field42;
    }

    public void setField42(String field42) {
        this.field42 = field42;
    }

    public String getField43() {
        return field43;
    }

    public void setField43(String field43) {
        this.field43 = field43;
    }

    public String getField44() {
        return field44;
    }

    public void setField44(String field44) {
        this.field44 = field44;
    }

    /**
     * Returns the raw regex string, which is neither compiled nor checked for valid syntax in this
     * class.
     */
    public String getAbsoluteUrlRegex() {
        return absoluteUrlRegex;
    }

    /**
     * Returned as stored, and nothing here joins it with a URL.
     */
    public String getAbsoluteUrlBase() {
        return absoluteUrlBase;
    }

    public String getField47() {
        return field47;
    }

    public void setField47(String field47) {
        this.field47 = field47;
    }

    public String getField48() {
        return field48;
    }

    public void setField48(String field48) {
        this.field48 = field48;
    }

    public String getField49() {
        return field49;
    }

    public void setField49(String field49) {
        this.field49 = field49;
    }

    public String getField50() {
        return field50;
    }

    public void setField50(String field50) {
        this.field50 = field50;
    }

    public String getField51() {
        return field51;
    }

    public void setField51(String field51) {
        this.field51 = field51;
    }

    public String getField52() {
        return field52;
    }

    public void setField52(String field52) {
        this.field52 = field52;
    }

    /**
     * The last of the numbered columns, at constructor position 53, just before index.
     */
    public String getField53() {
        return field53;
    }

    public void setField53(String field53) {
        this.field53 = field53;
    }

    /**
     * Returns the CLOB-mapped expression text exactly as stored, and its syntax is not checked
     * here.
     */
    public String getSelectExpress() {
        return selectExpress;
    }

    public String getSelectType() {
        return selectType;
    }
}
