/*
 * Stores one version of a site's data rules as a JDO row holding just the datastore-assigned id
 * and the site id.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;

import java.io.Serializable;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A version of a site's data rules.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_DataRulesVerTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled by the datastore on insert under the IDENTITY strategy; there is no setter, so a new
     * instance reads null until stored.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    /** The site the row belongs to. */
    @Persistent
    private Long siteId;

    /**
     * JDO needs this no-argument constructor to build the rows it reads.
     */
    public Crawler_DataRulesVerTable() {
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

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }
}
