/*
 * Holds one crawled page as a JDO record: the site and queued-URL ids it came from, its URL, a
 * digest of the page, the extracted data and how sending it to each deploy rule went. Apart from
 * primaryKey, the members are plain getters and setters, and id alone has no setter because the
 * datastore assigns it.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;
import com.evsaro.common.datastore.Text;

import java.io.Serializable;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A crawled record: the page URL, its digest and the extracted data as JSON.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlDataTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The IDENTITY strategy has the datastore pick this value on insert, so a new instance reads
     * null here until it is first stored.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    @Persistent
    private Long crawlUrlId;

    @Persistent
    private String crawlUrl;

    @Persistent
    private String md5Digest;

    /**
     * Saved as one serialized value instead of mapped columns, so its contents are not separate
     * fields in the store.
     */
    @Persistent(serialized = "true")
    private Text data;

    /** Whether the record went to the site's deploy rules. */
    @Persistent
    private Boolean deployed;

    /** Per deploy rule id: 1 when the record went there, -1 when it failed. */
    @Persistent(serialized = "true")
    private java.util.HashMap<Long, Integer> deployResults;

    public Crawler_CrawlDataTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public Long getSiteId() {
        return siteId;
    }

    public Long getCrawlUrlId() {
        return crawlUrlId;
    }

    public String getCrawlUrl() {
        return crawlUrl;
    }

    public String getMd5Digest() {
        return md5Digest;
    }

    public Text getData() {
        return data;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setCrawlUrlId(Long crawlUrlId) {
        this.crawlUrlId = crawlUrlId;
    }

    public void setMd5Digest(String md5Digest) {
        this.md5Digest = md5Digest;
    }

    public void setCrawlUrl(String crawlUrl) {
        this.crawlUrl = crawlUrl;
    }

    public void setData(Text data) {
        this.data = data;
    }

    public Boolean getDeployed() {
        return deployed;
    }

    public void setDeployed(Boolean deployed) {
        this.deployed = deployed;
    }

    /**
     * Returns the map object itself, not a copy, so changes a caller makes to it land in this
     * record's field; it is null until set.
     */
    public java.util.HashMap<Long, Integer> getDeployResults() {
        return deployResults;
    }

    public void setDeployResults(java.util.HashMap<Long, Integer> deployResults) {
        this.deployResults = deployResults;
    }
}
