/*
 * Records one installed plugin configuration as a JDO record with a datastore-generated id. It is
 * built either empty or through the eight-argument constructor. The link to its plugin (pluginId
 * and filename) is set afterwards with setters, so getPluginUrl returns null until setFilename has
 * run.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;
import com.evsaro.common.datastore.Text;

import java.io.Serializable;
import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * An installed plugin configuration: its plugin, main class and properties.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_PluginConfigTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String name;

    @Persistent
    private String description;

    /**
     * Category, type and mainclass have no setters, so they get values only from the
     * eight-argument constructor or when the datastore loads the row.
     */
    @Persistent
    private Long category;

    @Persistent
    private String type;

    @Persistent
    private String mainclass;

    /**
     * Serialized Text, so the properties are stored as one opaque value and cannot be matched in a
     * query.
     */
    @Persistent(serialized = "true")
    private Text properties;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    @Persistent
    private Long pluginId;

    @Persistent
    private String filename;

    public Crawler_PluginConfigTable() {
    }

    /**
     * Sets neither id nor pluginId nor filename. The datastore supplies id on persist, and the
     * other two come from their setters.
     */
    public Crawler_PluginConfigTable(String name, String description, Long category, String type,
            String mainclass, Text properties, Date createDate, Date updateDate) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.type = type;
        this.mainclass = mainclass;
        this.properties = properties;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    /**
     * Returns id, which is null until the first persist.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMainclass() {
        return mainclass;
    }

    public Text getProperties() {
        return properties;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setPluginId(Long pluginId) {
        this.pluginId = pluginId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** Where the plugin's jar is: the filename of its plugin record. */
    public String getPluginUrl() {
        return filename;
    }

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProperties(Text properties) {
        this.properties = properties;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
