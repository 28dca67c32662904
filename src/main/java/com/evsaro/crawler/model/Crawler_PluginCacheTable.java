/*
 * Caches the contents of one plugin jar as a JDO record. The map of named Blob entries is
 * serialized as a whole into one column, next to the jar URL and the creation date. The datastore
 * generates id on first persist.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.Blob;
import com.evsaro.common.datastore.DataRecord;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * The classes and resources of a plugin jar, keyed by name, cached for a jar URL.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_PluginCacheTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String jarUrl;

    /**
     * Serialized as one value, so single entries cannot be queried, and every Blob in the map must
     * be serializable.
     */
    @Persistent(serialized = "true")
    private Map<String, Blob> dataCache;

    @Persistent
    private Date createDate;

    public Crawler_PluginCacheTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public void setJarUrl(String jarUrl) {
        this.jarUrl = jarUrl;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this record's map.
     */
    public Map<String, Blob> getDataCache() {
        return dataCache;
    }

    public void setDataCache(Map<String, Blob> dataCache) {
        this.dataCache = dataCache;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
