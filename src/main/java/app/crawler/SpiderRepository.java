package app.crawler;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The spider apps (SpiderSubmission) kept in the datastore, and the turn of the enabled ones.
 */
public class SpiderRepository implements StatusRepository {

    private final ServiceContext context;
    private final AtomicInteger turn = new AtomicInteger();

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
     * stored app of its id (its owner, status and creation date stay); false when there is none of
     * the submission's owner.
     */
    public Boolean updateSpider(SpiderSubmission submission) {
        SpiderSubmission stored = context.getServerConfig().findById(SpiderSubmission.class, submission.getId());
        if (stored == null || !Objects.equals(stored.getOwnerId(), submission.getOwnerId())) {
            return Boolean.FALSE;
        }
        submission.setOwnerId(stored.getOwnerId());
        submission.setStatus(stored.getStatus());
        submission.setCreateDate(stored.getCreateDate());
        context.getTestRunnerFactory().removeByKey(submission.getId());
        return context.getServerConfig().update(submission) != null;
    }

    /** Deletes the owner's app; false when there is none of the owner. */
    public Boolean removeSpider(Long ownerId, Long spiderId) {
        SpiderSubmission stored = context.getServerConfig().findById(SpiderSubmission.class, spiderId);
        if (stored == null || !Objects.equals(stored.getOwnerId(), ownerId)) {
            return Boolean.FALSE;
        }
        context.getTestRunnerFactory().removeByKey(spiderId);
        context.getServerConfig().deleteById(SpiderSubmission.class, spiderId);
        return Boolean.TRUE;
    }

    /** Whether any app is kept. */
    public boolean hasSpiders() {
        return context.getServerConfig().count(SpiderSubmission.class, null) > 0;
    }

    /** The first app at the node URL; null when there is none. */
    public SpiderSubmission findByUrl(String url) {
        List<SpiderSubmission> found = context.getServerConfig().query(SpiderSubmission.class, "url == :p0", url);
        found.sort((a, b) -> a.getId().compareTo(b.getId()));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The enabled app whose turn it is (each call takes the next, oldest first, round the list);
     * null when none is enabled.
     */
    public CounterEntry getCurrent() {
        List<SpiderSubmission> enabled = context.getServerConfig().query(SpiderSubmission.class, "status == :p0",
                SpiderSubmission.ENABLED);
        if (enabled.isEmpty()) {
            return null;
        }
        enabled.sort((a, b) -> a.getId().compareTo(b.getId()));
        SpiderSubmission app = enabled.get(Math.floorMod(turn.getAndIncrement(), enabled.size()));
        CounterEntry entry = new CounterEntry();
        entry.setId(app.getId());
        entry.setKey(app.getId());
        entry.setUrl(app.getUrl());
        entry.setCode(app.getProject() == null ? "" : app.getProject());
        entry.setName(app.getName());
        entry.setDescription(app.getUrl());
        return entry;
    }

    @Override
    public void disable(Long spiderId) {
        SpiderSubmission app = context.getServerConfig().findById(SpiderSubmission.class, spiderId);
        if (app != null) {
            app.setStatus(SpiderSubmission.DISABLED);
            context.getServerConfig().update(app);
            context.getTestRunnerFactory().removeByKey(spiderId);
        }
    }
}
