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

    @Persistent(serialized = "true")
    private Text tempContent;

    @Persistent
    private boolean attachment;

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
}
