/*
 * Stores the HTTP request profile of a site as a JDO record. It holds settings for ordinary
 * requests (method, user agent, referer, encoding, timeout, headers, cookie) and for a login
 * request (URL, parameters, method, encoding, headers, code URL). The ten-argument constructor
 * fills the identity and descriptive fields, and the cookie and login fields are set afterwards
 * through setters. Long header and parameter texts go to CLOB columns, and the cookie goes to a
 * serialized Text.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.DataRecord;
import com.evsaro.common.datastore.Text;

import java.io.Serializable;
import java.util.Date;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * HTTP request settings of a site: user agent, headers, cookie and login.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_HttpRequestTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String name;

    @Persistent
    private String loginURL;

    @Persistent
    private String method;

    @Persistent
    private String userAgent;

    @Persistent
    private String referer;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    @Persistent
    private String remark;

    @Persistent
    private String uuid;

    /**
     * Serialized into a single column, so the cookie cannot be searched by its content. Rows
     * stored earlier read back only while the Text class stays serialization-compatible.
     */
    @Persistent(serialized = "true")
    private Text cookie;

    @Persistent
    private String cookieGetMethod;

    @Persistent
    private String encoding;

    @Persistent
    private Integer timeout;

    /**
     * CLOB, so header text longer than an ordinary string column can be stored.
     */
    @Persistent
    @Column(jdbcType = "CLOB")
    private String headers;

    @Persistent
    private Boolean loginCheck;

    @Persistent
    private String loginCode;

    @Persistent
    private String loginMethod;

    @Persistent
    private String loginEncoding;

    @Persistent
    @Column(jdbcType = "CLOB")
    private String loginHeaders;

    @Persistent
    private String loginCodeURL;

    /**
     * CLOB, like headers, so a long parameter string is not cut to a column length.
     */
    @Persistent
    @Column(jdbcType = "CLOB")
    private String loginURLParams;

    /**
     * Takes id as its first argument, so a caller can build an object with a known key. The
     * remaining fields, from cookie through loginURLParams, stay null until their setters run or
     * the datastore loads them.
     */
    public Crawler_HttpRequestTable(Long id, String name, String loginURL, String method,
            String userAgent, String referer, Date createDate, Date updateDate, String remark,
            String uuid) {
        this.id = id;
        this.name = name;
        this.loginURL = loginURL;
        this.method = method;
        this.userAgent = userAgent;
        this.referer = referer;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.remark = remark;
        this.uuid = uuid;
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLoginURL() {
        return loginURL;
    }

    public void setLoginURL(String loginURL) {
        this.loginURL = loginURL;
    }

    public String getMethod() {
        return method;
    }

    public String getUserAgent() {
        return userAgent;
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

    public String getUuid() {
        return uuid;
    }

    public Text getCookie() {
        return cookie;
    }

    public void setCookie(Text cookie) {
        this.cookie = cookie;
    }

    public String getCookieGetMethod() {
        return cookieGetMethod;
    }

    public void setCookieGetMethod(String cookieGetMethod) {
        this.cookieGetMethod = cookieGetMethod;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Null when never set, so unboxing it to int without a check throws NullPointerException.
     */
    public Integer getTimeout() {
        return timeout;
    }

    public String getHeaders() {
        return headers;
    }

    /**
     * May return null; a caller testing it with if (getLoginCheck()) throws NullPointerException
     * on a row where the column was never written.
     */
    public Boolean getLoginCheck() {
        return loginCheck;
    }

    public void setLoginCheck(Boolean loginCheck) {
        this.loginCheck = loginCheck;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getLoginEncoding() {
        return loginEncoding;
    }

    public void setLoginEncoding(String loginEncoding) {
        this.loginEncoding = loginEncoding;
    }

    public void setLoginHeaders(String loginHeaders) {
        this.loginHeaders = loginHeaders;
    }

    public String getLoginCodeURL() {
        return loginCodeURL;
    }

    public void setLoginCodeURL(String loginCodeURL) {
        this.loginCodeURL = loginCodeURL;
    }

    public String getLoginURLParams() {
        return loginURLParams;
    }

    public void setLoginURLParams(String loginURLParams) {
        this.loginURLParams = loginURLParams;
    }
}
