/*
 * Holds the full crawl configuration of one site as a JDO record. The 27-argument constructor
 * fills nearly every field, including the login credentials. httpRequestId, expiredDaysUrl and
 * repeat are left null and are set later through their setters. Cookie and headers go to CLOB
 * columns, and the record can be detached and serialized.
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
 * A crawled site: its address, crawl settings, HTTP request settings and login.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_SiteTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String name;

    @Persistent
    private String url;

    @Persistent
    private String desc;

    @Persistent
    private String startPage;

    @Persistent
    private String charset;

    @Persistent
    private Integer depth;

    @Persistent
    private Integer interval;

    @Persistent
    private Integer timeout;

    @Persistent
    private Integer threads;

    /**
     * Stored as a Long key, not an object reference, so whatever it refers to must be looked up by
     * this value.
     */
    @Persistent
    private Long httpRequestId;

    @Persistent
    private String proxy;

    @Persistent
    private String userAgent;

    /**
     * CLOB, so a long cookie string fits without a column length limit; the same holds for headers
     * below.
     */
    @Persistent
    @Column(jdbcType = "CLOB")
    private String cookie;

    @Persistent
    @Column(jdbcType = "CLOB")
    private String headers;

    @Persistent
    private String encoding;

    @Persistent
    private Integer retryTimes;

    @Persistent
    private Integer sleepTime;

    @Persistent
    private Integer maxDepth;

    @Persistent
    private Boolean jsEnabled;

    @Persistent
    private String loginUrl;

    @Persistent
    private String loginName;

    @Persistent
    private String loginPwd;

    @Persistent
    private String status;

    @Persistent
    private Date createTime;

    @Persistent
    private Date updateTime;

    @Persistent
    private String remark;

    @Persistent
    private String deployQueueName;

    /**
     * The getter returns null as it is, so any default for a null value must be applied by the
     * caller.
     */
    @Persistent
    private Integer expiredDaysUrl;

    @Persistent
    private Boolean repeat;

    /**
     * The arguments are positional and many share a type, so swapping two String or Integer
     * arguments still compiles. Note that deployQueueName comes right after threads, not in field
     * order.
     */
    public Crawler_SiteTable(Long id, String name, String url, String desc, String startPage,
            String charset, Integer depth, Integer interval, Integer timeout, Integer threads,
            String deployQueueName, String proxy, String userAgent, String cookie, String headers,
            String encoding, Integer retryTimes, Integer sleepTime, Integer maxDepth,
            Boolean jsEnabled, String loginUrl, String loginName, String loginPwd, String status,
            Date createTime, Date updateTime, String remark) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.desc = desc;
        this.startPage = startPage;
        this.charset = charset;
        this.depth = depth;
        this.interval = interval;
        this.timeout = timeout;
        this.threads = threads;
        this.deployQueueName = deployQueueName;
        this.proxy = proxy;
        this.userAgent = userAgent;
        this.cookie = cookie;
        this.headers = headers;
        this.encoding = encoding;
        this.retryTimes = retryTimes;
        this.sleepTime = sleepTime;
        this.maxDepth = maxDepth;
        this.jsEnabled = jsEnabled;
        this.loginUrl = loginUrl;
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.remark = remark;
    }

    @Override
    public Object primaryKey() {
        // Returns id, which is null before the first persist when the constructor was given null.
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public Long getHttpRequestId() {
        return httpRequestId;
    }

    public void setHttpRequestId(Long httpRequestId) {
        this.httpRequestId = httpRequestId;
    }

    public String getDeployQueueName() {
        return deployQueueName;
    }

    public String getStartPage() {
        return startPage;
    }

    public String getCharset() {
        return charset;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Of the two timestamps, only updateTime has a setter; createTime is set by the constructor.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /** After how many days a crawled URL of the site expires (ExpiredUrlCleaner); null: 7. */
    public Integer getExpiredDaysUrl() {
        return expiredDaysUrl;
    }

    public void setExpiredDaysUrl(Integer expiredDaysUrl) {
        this.expiredDaysUrl = expiredDaysUrl;
    }

    /** Whether the site crawls its URLs again each time (its URLs then never expire). */
    public boolean isRepeat() {
        // Boolean.TRUE.equals gives false for both null and FALSE. A row whose repeat column was
        // never written therefore reads as not repeating instead of throwing on unboxing.
        return Boolean.TRUE.equals(repeat);
    }

    public void setRepeat(Boolean repeat) {
        this.repeat = repeat;
    }
}
