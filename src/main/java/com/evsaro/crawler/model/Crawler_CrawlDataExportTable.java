/*
 * JDO entity for one field mapping in a site's data export, tied to both a site and a rules
 * version. A mapping has a type, a name and the value it maps to, with creation and update dates.
 * Only name, value and createDate have getters in this class. Site, rules version, type and
 * updateDate have setters only. Every accessor copies the field as is, with no checks.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;

import java.io.Serializable;
import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A field mapping used when exporting a site's crawled data (name to value, by type).
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlDataExportTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the datastore on insert; null on an unsaved mapping.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    /**
     * Ties the mapping to one rules version as well as to the site.
     */
    @Persistent
    private Long rulesVerId;

    @Persistent
    private String type;

    @Persistent
    private String name;

    @Persistent
    private String value;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    /**
     * JDO needs this no-argument constructor to rebuild instances from rows.
     */
    public Crawler_CrawlDataExportTable() {
    }

    /**
     * Returns id, so it is null until the mapping is first stored.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setRulesVerId(Long rulesVerId) {
        this.rulesVerId = rulesVerId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
