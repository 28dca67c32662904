/*
 * Keeps one email notice template as a JDO row: recipients (to, cc, bcc), sender, title, content,
 * an attachment flag, topics, a remark and a status. Apart from primaryKey, the members are plain
 * getters and setters, and none of them checks address formats.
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
 * An email notice template: recipient, title and content.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_EmailNoticeTable implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private String toEmail;

    @Persistent
    private String tempTitle;

    /**
     * Saved as one serialized value, so the content is not split into columns.
     */
    @Persistent(serialized = "true")
    private Text tempContent;

    /**
     * A primitive boolean, unlike the wrapper types used elsewhere: a new instance starts false
     * and it can never read back null.
     */
    @Persistent
    private boolean attachment;

    @Persistent
    private String remark;

    @Persistent
    private String topics;

    @Persistent
    private String fromEmail;

    /**
     * cc and bcc are single Strings, so how several addresses are separated is up to whoever fills
     * them.
     */
    @Persistent
    private String cc;

    @Persistent
    private String bcc;

    @Persistent
    private String status;

    /**
     * JDO builds instances through this no-argument constructor; attachment starts false and every
     * other field starts null.
     */
    public Crawler_EmailNoticeTable() {
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public String getToEmail() {
        return toEmail;
    }

    public String getTempTitle() {
        return tempTitle;
    }

    public Text getTempContent() {
        return tempContent;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public Long getId() {
        return id;
    }

    /**
     * Unlike most of these records' ids, this one has a setter, so a caller can place a value here
     * as well as the datastore on insert.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public void setTempTitle(String tempTitle) {
        this.tempTitle = tempTitle;
    }

    public void setTempContent(Text tempContent) {
        this.tempContent = tempContent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }
}
