/*
 * Persists one crawl log entry as a JDO record. Setters fill the sequence, key, log text and
 * display attributes, and getters read back every field except id, seq and remark, which this
 * class never returns. The datastore generates id on first persist, and the record can be detached
 * and serialized.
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
 * A crawl log line of a log sequence, with its type, status and colour.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_LogTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String seq;

    /**
     * Kept as a Long, so an unset key reads null, not 0.
     */
    @Persistent
    private Long key;

    /**
     * CLOB, so a log text of any practical length fits without a column length limit.
     */
    @Persistent
    @Column(jdbcType = "CLOB")
    private String logs;

    @Persistent
    private String status;

    @Persistent
    private String color;

    @Persistent
    private String type;

    /**
     * A Boolean wrapper, so getIsUpdate returns null for an unwritten row; compare it with
     * Boolean.TRUE rather than unboxing it.
     */
    @Persistent
    private Boolean isUpdate;

    @Persistent
    private String remark;

    @Persistent
    private Date createDate;

    public Crawler_LogTable() {
    }

    /**
     * Returns id, which is null before the record is first persisted.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getLogs() {
        return logs;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(Boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
