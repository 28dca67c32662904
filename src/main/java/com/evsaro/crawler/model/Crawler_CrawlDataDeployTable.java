/*
 * JDO entity linking one crawled record to one deploy rule for a deploy that is pending or being
 * retried. It keeps the record's id, the rule's id, an original URL id, the URL, a digest and the
 * record as JSON, plus a status. The JSON is held in a Text stored as one serialized field.
 * Callers set the digest and the JSON separately, and nothing here derives one from the other.
 * Status and id have no getters in this class.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;
import com.evsaro.common.datastore.Text;

import java.io.Serializable;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A crawled record waiting to be deployed (again) to a deploy rule.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlDataDeployTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert by the datastore's identity column; null before that.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long crawlDataId;

    @Persistent
    private Long deployId;

    @Persistent
    private Long originalUrlId;

    @Persistent
    private String url;

    @Persistent
    private String dataDigest;

    /**
     * Stored with Java serialization, so Text's serialVersionUID must stay the same for stored
     * rows to load again.
     */
    @Persistent(serialized = "true")
    private Text json;

    /** pending, success or failure. */
    @Persistent
    private String status;

    /**
     * No-argument constructor that JDO uses to build instances when reading rows.
     */
    public Crawler_CrawlDataDeployTable() {
    }

    /**
     * Returns id, so it is null for a row not yet stored.
     */
    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getCrawlDataId() {
        return crawlDataId;
    }

    public Long getDeployId() {
        return deployId;
    }

    public Long getOriginalUrlId() {
        return originalUrlId;
    }

    public String getUrl() {
        return url;
    }

    public String getDataDigest() {
        return dataDigest;
    }

    /**
     * The JSON string is inside the Text. TextAdapter writes it out as a bare string when this row
     * goes through Gson.
     */
    public Text getJson() {
        return json;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCrawlDataId(Long crawlDataId) {
        this.crawlDataId = crawlDataId;
    }

    public void setDeployId(Long deployId) {
        this.deployId = deployId;
    }

    public void setOriginalUrlId(Long originalUrlId) {
        this.originalUrlId = originalUrlId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDataDigest(String dataDigest) {
        this.dataDigest = dataDigest;
    }

    public void setJson(Text json) {
        this.json = json;
    }
}
