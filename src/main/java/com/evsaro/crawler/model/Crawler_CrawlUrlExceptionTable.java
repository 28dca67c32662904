/*
 * Records, as a JDO row, one URL whose fetch failed: the site, the id of the URL it was found
 * from, the failing URL, a message and when it was logged. Apart from primaryKey, the members are
 * plain getters and setters with no checks, and only id lacks a setter since the datastore fills
 * it.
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
 * A URL whose fetch failed, with the original URL it came from.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlUrlExceptionTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the datastore on insert under the IDENTITY strategy, so it is null on a new
     * instance.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    @Persistent
    private Long originalUrlId;

    @Persistent
    private String crawlUrl;

    /** Why the fetch failed. */
    @Persistent
    private String message;

    @Persistent
    private Date createDate;

    /**
     * JDO builds instances through this no-argument constructor, and every field starts null.
     */
    public Crawler_CrawlUrlExceptionTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getSiteId() {
        return siteId;
    }

    public Long getOriginalUrlId() {
        return originalUrlId;
    }

    public String getCrawlUrl() {
        return crawlUrl;
    }

    public Long getId() {
        return id;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setOriginalUrlId(Long originalUrlId) {
        this.originalUrlId = originalUrlId;
    }

    public void setCrawlUrl(String crawlUrl) {
        this.crawlUrl = crawlUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the same mutable Date the record holds, so changing it through this reference
     * changes the record's value.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
