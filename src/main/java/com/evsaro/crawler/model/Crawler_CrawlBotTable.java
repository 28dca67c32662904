/*
 * JDO entity describing one remote crawl node. It holds the URL the node is reached at, a numeric
 * key, a rate, an RPC auth string, a status with a remark, and creation and update dates. It is a
 * plain holder: every accessor reads or writes one field with no checks or defaults. Nothing here
 * changes updateDate when another field changes, so a caller that edits a row must set it.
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
 * A remote crawl bot (spider node): its URL, key, rate and status.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlBotTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the datastore on insert; it stays null until the row is stored.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String url;

    /**
     * A separate numeric value, not the primary key; id is the key.
     */
    @Persistent
    private Long key;

    /**
     * Boxed, so a row with no rate reads back null. Unboxing it straight into an int throws
     * NullPointerException.
     */
    @Persistent
    private Integer rate;

    @Persistent
    private String rpcAuth;

    @Persistent
    private String status;

    @Persistent
    private String remark;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    /**
     * JDO builds instances through this no-argument constructor when reading rows.
     */
    public Crawler_CrawlBotTable() {
    }

    /**
     * Returns id, so it is null until the first insert.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Long getKey() {
        return key;
    }

    public Integer getRate() {
        return rate;
    }

    public String getRpcAuth() {
        return rpcAuth;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRpcAuth(String rpcAuth) {
        this.rpcAuth = rpcAuth;
    }

    public Date getUpdateDate() {
        return updateDate;
    }
}
