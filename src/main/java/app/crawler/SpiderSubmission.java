package app.crawler;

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
 * A spider app: a remote spider node a user keeps (its URL, name, run interval and schedule), with
 * the version and project its version information gave, its owner and whether it is enabled.
 * Stored as it is (SpiderRepository).
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class SpiderSubmission implements DataRecord, Serializable {

    private static final long serialVersionUID = 1L;

    /** Status of an app in use. */
    public static final String ENABLED = "Y";

    /** Status of an app taken out of use (its node is Over Quota). */
    public static final String DISABLED = "N";

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    @Persistent
    private Long ownerId;

    @Persistent
    private String url;

    @Persistent
    private String name;

    @Persistent
    @Column(name = "RUN_INTERVAL")
    private Integer interval;

    @Persistent
    private String schedule;

    @Persistent
    @Column(name = "NODE_VERSION")
    private String version;

    @Persistent
    private String project;

    @Persistent
    private String status;

    @Persistent
    private Date createDate;

    public SpiderSubmission() {
    }

    /**
     * @param id the app's id (null for a new one)
     * @param url the node's URL, ending in "/"
     */
    public SpiderSubmission(Long id, String url, String name, Integer interval, String schedule) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.interval = interval;
        this.schedule = schedule;
    }

    @Override
    public Object primaryKey() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public Integer getInterval() {
        return interval;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
