/*
 * A JDO-persistent, detachable crawl task row whose id the datastore assigns on insert. Lombok
 * generates its accessors, equals, hashCode, toString and both constructors.
 */
package app.crawler;

import java.io.Serializable;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A crawl task: where its seeds come from, how it is crawled and when.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the task is saved. The IDENTITY strategy lets the datastore generate it, and
     * TaskRepository.insert returns the generated value.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;
    private String dataSource;
    private String transformer;
    private String crawlMode;
    /**
     * The owner. existsByName and runTest compare it with the caller's user id.
     */
    private Long userId;
    private String name;
    private String remark;
    /**
     * The site whose rules runTest applies to the seed page.
     */
    private Long resourceId;
    private Long connectSettings;
    /**
     * One seed URL per line. runTest takes the first non-blank line, trimmed.
     */
    private String seedsDefinition;
    private Long seedsResourceId;
    private String scheduleCron;
    private Long scheduleId;
    private String options;
    private String startDate;
    private String endDate;
    private String status;
    private Long refreshInterval;
    private String algorithms;
    private String parsers;
    private Long maxTcp;
    private String schedulerInfo;
    private String nodeVer;
    private Integer priority;
}
