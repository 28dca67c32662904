package app.crawler;

import java.util.Date;
import java.util.List;

/**
 * The spider apps (SpiderSubmission) kept in the datastore.
 */
public class SpiderRepository {

    private final ServiceContext context;

    public SpiderRepository(ServiceContext context) {
        this.context = context;
    }

    /** How many apps the user keeps. */
    public Integer countByUser(Long ownerId) {
        long count = ownerId == null
                ? context.getServerConfig().count(SpiderSubmission.class, "ownerId == null")
                : context.getServerConfig().count(SpiderSubmission.class, "ownerId == :p0", ownerId);
        return (int) count;
    }

    /** Every app (id, URL, name, interval, schedule, version, project, status ...), as a JSON list. */
    public String getSpiderStatus() {
        return TypeToken.toJson(listSpiders());
    }

    /** The apps, oldest first. */
    public List<SpiderSubmission> listSpiders() {
        List<SpiderSubmission> spiders = context.getServerConfig().query(SpiderSubmission.class, null);
        spiders.sort((a, b) -> a.getId().compareTo(b.getId()));
        return spiders;
    }

    /** Stores a new app, enabled; returns its id. */
    public Long insertSpider(SpiderSubmission submission) {
        submission.setStatus(SpiderSubmission.ENABLED);
        submission.setCreateDate(new Date());
        context.getServerConfig().insert(submission);
        return submission.getId();
    }

    /**
     * Writes the URL, name, interval, schedule, version and project of the submission over the
     * stored app of its id (its owner, status and creation date stay); false when there is none.
     */
    public Boolean updateSpider(SpiderSubmission submission) {
        SpiderSubmission stored = context.getServerConfig().findById(SpiderSubmission.class, submission.getId());
        if (stored == null) {
            return Boolean.FALSE;
        }
        submission.setOwnerId(stored.getOwnerId());
        submission.setStatus(stored.getStatus());
        submission.setCreateDate(stored.getCreateDate());
        return context.getServerConfig().update(submission) != null;
    }

    /** Deletes the app; false when there is none. */
    public Boolean removeSpider(Long spiderId) {
        if (context.getServerConfig().findById(SpiderSubmission.class, spiderId) == null) {
            return Boolean.FALSE;
        }
        context.getServerConfig().deleteById(SpiderSubmission.class, spiderId);
        return Boolean.TRUE;
    }
}
