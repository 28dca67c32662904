/*
 * Stores one named HTTP interface URL as a JDO record whose id the datastore generates on first
 * persist. Here name and url are only read, updateDate is only written, and the record can be
 * detached and serialized.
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
 * An HTTP interface: its name and URL.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_HttpInterTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String name;

    @Persistent
    private String url;

    @Persistent
    private Date updateDate;

    public Crawler_HttpInterTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Writes id directly instead of leaving it to the datastore, and primaryKey then returns
     * whatever was set here.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
