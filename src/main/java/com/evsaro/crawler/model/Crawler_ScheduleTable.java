/*
 * Stores one scheduled task of a site as a JDO record, with plain getters and setters for every
 * field. The schedule time, type and status are kept as strings. This class neither parses nor
 * checks them, so their format is whatever the writer stores.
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
 * A scheduled task: its name, schedule, type, status and site.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_ScheduleTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    /**
     * A Long wrapper, so a task with no site reads null.
     */
    @Persistent
    private Long siteId;

    @Persistent
    private String taskName;

    @Persistent
    private String scheduleTime;

    @Persistent
    private String type;

    @Persistent
    private String status;

    @Persistent
    private String desc;

    public Crawler_ScheduleTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Sets the key by hand, and primaryKey returns whatever was set here. An object left with a
     * null id gets one generated by the datastore on persist.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
