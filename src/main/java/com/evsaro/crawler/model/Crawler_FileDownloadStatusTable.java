/*
 * Keeps the progress of one file download as a JDO record. The datastore assigns id when the
 * object is first persisted, and every other field is filled through its setter. The progress
 * fields carry the same quantities as a FileSavePlugin.FileDownloadStatusBo report, but as
 * nullable wrappers, so a column that was never written reads back as null rather than 0. Because
 * the class is detachable and Serializable, an instance can leave its persistence manager and
 * still be read or passed on.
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
 * The progress of one file download of a site.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_FileDownloadStatusTable implements DataRecord, Serializable {

    /**
     * Keep this at 1L while the field layout stays compatible; changing it makes instances
     * serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until the object is persisted, because the IDENTITY strategy lets the datastore
     * generate the value. There is no setter, so only the datastore fills it.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    @Persistent
    private String crawlUrl;

    @Persistent
    private String originalFile;

    @Persistent
    private String fileSaveSubDir;

    /**
     * Stored as an Integer, so a row whose status was never set reads null, which matches neither
     * code listed on getStatus.
     */
    @Persistent
    private Integer status;

    /**
     * The column is declared 800 characters long, so a caller must keep the message within that
     * length.
     */
    @Persistent
    @Column(length = 800)
    private String message;

    @Persistent
    private Double percentage;

    @Persistent
    private Double rate;

    @Persistent
    private Long fileLength;

    @Persistent
    private Long downloadFileLength;

    @Persistent
    private Integer retryCount;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    public Crawler_FileDownloadStatusTable() {
    }

    /**
     * Returns id, so a record that has not been saved reports a null key.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getCrawlUrl() {
        return crawlUrl;
    }

    public String getOriginalFile() {
        return originalFile;
    }

    public String getFileSaveSubDir() {
        return fileSaveSubDir;
    }

    public void setCrawlUrl(String crawlUrl) {
        this.crawlUrl = crawlUrl;
    }

    public void setOriginalFile(String originalFile) {
        this.originalFile = originalFile;
    }

    public void setFileSaveSubDir(String fileSaveSubDir) {
        this.fileSaveSubDir = fileSaveSubDir;
    }

    /** 0: downloading, 1: completed. */
    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Double getPercentage() {
        return percentage;
    }

    /** How often the download was tried again. */
    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setFileLength(Long fileLength) {
        this.fileLength = fileLength;
    }

    public void setDownloadFileLength(Long downloadFileLength) {
        this.downloadFileLength = downloadFileLength;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public Double getRate() {
        return rate;
    }

    public Long getFileLength() {
        return fileLength;
    }

    public Long getDownloadFileLength() {
        return downloadFileLength;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }
}
