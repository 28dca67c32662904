/*
 * Caches one page-fetch result for a site in a JDO record, beside the page's MD5 digest and the
 * time it was stored. The result sits in an untyped serialized field that callers read back as
 * whatever type they ask for; apart from primaryKey, the other members only write fields.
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
 * A cached page-fetch result, keyed by its MD5 digest.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlInfoCacheTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    /** The site the cached page belongs to. */
    @Persistent
    private Long siteId;

    @Persistent
    private String md5Digest;

    /**
     * Stored through Java serialization, so whatever is put here must be Serializable.
     */
    @Persistent(serialized = "true")
    private Object crawlDataForm;

    @Persistent
    private Date createDate;

    public Crawler_CrawlInfoCacheTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public void setMd5Digest(String md5Digest) {
        this.md5Digest = md5Digest;
    }

    /**
     * The stored value is the fetch result (app.crawler.CrawlResult); it is returned as the
     * caller's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCrawlDataForm() {
        // The cast is unchecked because of erasure: asking for the wrong type fails with
        // ClassCastException where the caller uses the value, not here.
        return (T) crawlDataForm;
    }

    public void setCrawlDataForm(Object crawlDataForm) {
        this.crawlDataForm = crawlDataForm;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }
}
