/*
 * Keeps the error rules defined for one site's URL check as a JDO record, together with the id of
 * the rules version they belong to. The rules text lives in a CLOB column. siteId and rulesVerId
 * are plain Long values, not object references, and the datastore generates id.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;

import java.io.Serializable;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A URL check of a site, with the error rules it defines and its rules version.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_UrlCheckTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    /** The site the row belongs to. */
    @Persistent
    private Long siteId;

    /**
     * CLOB, so the rules text is not cut to an ordinary column length.
     */
    @Persistent
    @Column(jdbcType = "CLOB")
    private String definitionErrorRules;

    @Persistent
    private Long rulesVerId;

    public Crawler_UrlCheckTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public String getDefinitionErrorRules() {
        return definitionErrorRules;
    }

    public void setRulesVerId(Long rulesVerId) {
        this.rulesVerId = rulesVerId;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setDefinitionErrorRules(String definitionErrorRules) {
        this.definitionErrorRules = definitionErrorRules;
    }

    public Long getRulesVerId() {
        return rulesVerId;
    }

    public Long getId() {
        return id;
    }

    /**
     * Sets the key by hand, and primaryKey returns this value.
     */
    public void setId(Long id) {
        this.id = id;
    }
}
