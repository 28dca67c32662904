/*
 * JDO entity for one crawl task run of a site. It holds the task and queue names, a rate, counts
 * of URLs queued in and out, records found, deploys that succeeded, URL errors and rule errors,
 * and the created, updated and finished dates. The counters are boxed Integers, so a row whose
 * counts were never set reads back null rather than 0. Callers set each counter and date
 * themselves: setting a counter does not touch updateDate, and finishDate stays null until
 * setFinishDate is called. Queue name and rate have getters but no setters in this class.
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
 * A crawl task run of a site, with its queue and final counters.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlDataLogTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the datastore's identity column on insert; null before the run is stored.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    @Persistent
    private String taskName;

    @Persistent
    private String queueName;

    /**
     * A boxed Double, so it reads back null when unset. There is no setter for it in this class.
     */
    @Persistent
    private Double rate;

    /**
     * Boxed like the other counters. Adding to one needs a null check first, since unboxing a null
     * count throws NullPointerException.
     */
    @Persistent
    private Integer urlQueueIn;

    @Persistent
    private Integer urlQueueOut;

    @Persistent
    private Integer dataCount;

    @Persistent
    private Integer deploySuccess;

    @Persistent
    private Integer urlException;

    @Persistent
    private Integer rulesError;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    /**
     * Stays null until setFinishDate is called, so a null here means no end time was recorded.
     */
    @Persistent
    private Date finishDate;

    /**
     * No-argument constructor that JDO uses when reading rows.
     */
    public Crawler_CrawlDataLogTable() {
    }

    /**
     * Returns id, which is null until the first insert.
     */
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

    public String getTaskName() {
        return taskName;
    }

    public String getQueueName() {
        return queueName;
    }

    public Double getRate() {
        return rate;
    }

    public Integer getUrlQueueIn() {
        return urlQueueIn;
    }

    public Integer getUrlQueueOut() {
        return urlQueueOut;
    }

    public Integer getDataCount() {
        return dataCount;
    }

    public Integer getDeploySuccess() {
        return deploySuccess;
    }

    public Integer getUrlException() {
        return urlException;
    }

    public Integer getRulesError() {
        return rulesError;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount = dataCount;
    }

    public void setUrlQueueIn(Integer urlQueueIn) {
        this.urlQueueIn = urlQueueIn;
    }

    public void setUrlQueueOut(Integer urlQueueOut) {
        this.urlQueueOut = urlQueueOut;
    }

    public void setDeploySuccess(Integer deploySuccess) {
        this.deploySuccess = deploySuccess;
    }

    public void setUrlException(Integer urlException) {
        this.urlException = urlException;
    }

    public void setRulesError(Integer rulesError) {
        this.rulesError = rulesError;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
