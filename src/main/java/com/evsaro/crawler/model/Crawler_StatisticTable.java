/*
 * Stores one counter row as a JDO record. A site, a type, a period and a date string describe it,
 * and count holds the number. Every field except count is write-only here, and the datastore
 * generates id.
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
 * A statistics counter of a site for one type, period and date.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_StatisticTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long siteId;

    @Persistent
    private String type;

    @Persistent
    private String period;

    /**
     * Kept as a string, so the date compares and sorts as text in the datastore.
     */
    @Persistent
    private String date;

    /**
     * An Integer wrapper, so getCount returns null on a row that was never counted. Adding 1 to it
     * without a null check throws NullPointerException.
     */
    @Persistent
    private Integer count;

    @Persistent
    private Date createDate;

    public Crawler_StatisticTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
