/*
 * Tracks one URL of a site as a JDO row, with a numeric status, an invalid flag and creation and
 * update times. Apart from primaryKey, the members are plain getters and setters with no checks,
 * so the status codes listed on the field are not enforced here.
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
 * A URL of a site queued or crawled, with its status.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlUrlTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the datastore on insert under the IDENTITY strategy, and there is no setter.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    @Persistent
    private String url;

    /** -1: crawled, -2: its fetch failed, -44: expired (ExpiredUrlCleaner). */
    @Persistent
    private Integer status;

    /**
     * A Boolean wrapper, so a row never given a value reads back null, not false, and unboxing it
     * then throws NullPointerException.
     */
    @Persistent
    private Boolean isInvalid;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    public Crawler_CrawlUrlTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setIsInvalid(Boolean isInvalid) {
        this.isInvalid = isInvalid;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Hands back the stored Date itself, not a copy, so mutating it alters this record.
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public Boolean getIsInvalid() {
        return isInvalid;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
