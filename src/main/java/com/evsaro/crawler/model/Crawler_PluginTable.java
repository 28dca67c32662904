/*
 * Describes one uploaded plugin jar as a JDO record. The datastore generates id, and every other
 * field is written through a setter. Only id, filename, mainclass and type can be read back here;
 * properties and the platform array are serialized into single columns.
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
 * An uploaded plugin jar: file, main class, type, platforms and properties.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_PluginTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String name;

    @Persistent
    private String filename;

    @Persistent
    private String path;

    @Persistent
    private String mainclass;

    @Persistent
    private String type;

    /**
     * Status is free text; this class checks no values.
     */
    @Persistent
    private String status;

    @Persistent(serialized = "true")
    private Text properties;

    /**
     * The array is serialized whole, so the platforms cannot be matched in a query. setPlatform
     * stores the caller's array itself, so later changes to that array change this record's value.
     */
    @Persistent(serialized = "true")
    private String[] platform;

    @Persistent
    private Date createDate;

    public Crawler_PluginTable() {
    }

    /**
     * Returns id, which is null before the first persist.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMainclass() {
        return mainclass;
    }

    public void setMainclass(String mainclass) {
        this.mainclass = mainclass;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProperties(Text properties) {
        this.properties = properties;
    }

    public void setPlatform(String[] platform) {
        this.platform = platform;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
