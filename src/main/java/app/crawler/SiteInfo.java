/*
 * A plain value object: Lombok's @Data generates the getters, setters, equals, hashCode and
 * toString from the fields below, so adding a field adds its accessors and makes it part of
 * equality.
 */
package app.crawler;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A site as the JSON-RPC clients send it.
 */
@Data
public class SiteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String url;
    private String desc;
    private String startPage;
    private String charset;
    private Integer depth;
    private Integer interval;
    private Integer timeout;
    private Integer threads;
    private Long httpRequestId;
    private String proxy;
    private String userAgent;
    private String cookie;
    private String headers;
    private String encoding;
    private Integer retryTimes;
    private Integer sleepTime;
    private Integer maxDepth;
    /**
     * A primitive, so it is false unless set, and Lombok names its getter isJsEnabled; repeat
     * below works the same way.
     */
    private boolean jsEnabled;
    private String loginUrl;
    private String loginName;
    private String loginPwd;
    private String status;
    private Date createTime;
    private Date updateTime;
    private String remark;
    private boolean repeat;
}
