package app.crawler;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A rule as the JSON-RPC clients send it to add or update: the columns of Crawler_DataRulesTable
 * (see CrawlRunner for what the numbered fields hold) and the site it belongs to.
 */
@Data
public class RulesTableParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The site; its current rules version is taken when rulesVerId is null. */
    private Long siteId;
    private Long id;
    private String rulesType;
    private Long parentId;
    private Long rulesVerId;
    private String isAbsolute;
    private Long groupId;
    private Integer sortOrder;
    private Integer step;
    private String remark;
    private String creator;
    private Date createTime;
    private String modifier;
    private Date modifyTime;
    private String labelType;
    private String name;
    private String defaultValue;
    private String labelCombination;
    private Long nestedSiteId;
    private String isNested;
    private String searchMode;
    private String field21;
    private String field22;
    private String field23;
    private String field24;
    private String field25;
    private String field26;
    private String field27;
    private String field28;
    private String field29;
    private String field30;
    private String field31;
    private String field32;
    private String field33;
    private String field34;
    private String field35;
    private String field36;
    private String field37;
    private String field38;
    private String field39;
    private String field40;
    private String field41;
    private String field42;
    private String field43;
    private String field44;
    private String absoluteUrlRegex;
    private String absoluteUrlBase;
    private String field47;
    private String field48;
    private String field49;
    private String field50;
    private String field51;
    private String field52;
    private String field53;
    private String selectExpress;
    private String selectType;
}
