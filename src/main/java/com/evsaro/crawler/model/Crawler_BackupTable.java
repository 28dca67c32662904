/*
 * JDO entity for one backup file: the site it belongs to, its file name, a status, a remark and
 * its creation date. The datastore assigns the id on insert through an identity column. Until
 * then, getId and primaryKey return null. The accessors read and write fields with no checks, so
 * callers must fill createDate themselves.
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
 * A backup file of one site or of all sites, with its status.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_BackupTable implements DataRecord, Serializable {

    /**
     * Keeps serialized or detached copies readable as long as the field list stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Generated by the datastore on insert (IDENTITY strategy). It is null on a new, unsaved
     * object.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    @Persistent
    private String filename;

    @Persistent
    private String status;

    @Persistent
    private String remark;

    @Persistent
    private Date createDate;

    /**
     * JDO needs a no-argument constructor to build instances when it reads rows.
     */
    public Crawler_BackupTable() {
    }

    /**
     * Returns id, so it is null before the row is first stored.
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

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getSiteId() {
        return siteId;
    }

    public String getFilename() {
        return filename;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
