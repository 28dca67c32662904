package app.crawler;

import java.util.Map;

/**
 * Queues the deploy of a site's crawl data to its active deploy rules (DeployService
 * deployCrawlData), run when a queue worker takes it.
 */
public class DeployQueue {

    /** The task key a tracked run's progress is kept under (see TaskProgress). */
    static final String TASK_KEY = "DEPLOY";

    private final ServiceContext context;

    public DeployQueue(ServiceContext context) {
        this.context = context;
    }

    /**
     * Queues the deploy of the site's records not deployed yet, from offset, on the default queue;
     * queueName (the site's deploy queue; null: "deploy") is kept as the task's queue name. When
     * tracked, where a cancelled run stopped is kept under the task key "DEPLOY" and the site
     * (TaskProgress), else under no task key.
     */
    public void enqueue(int offset, Long siteId, String queueName, boolean tracked) {
        TaskRequest task = new TaskRequest();
        task.addParam("offset", String.valueOf(offset));
        task.addParam("siteId", String.valueOf(siteId));
        if (tracked) {
            task.addParam("taskKey", TASK_KEY);
        }
        task.setCallback(new Run());
        context.getTaskQueue().insertTask(TaskQueue.DEFAULT_QUEUE, queueName == null ? "deploy" : queueName, task);
    }

    /**
     * The queued deploy of a site.
     */
    static class Run implements TaskRequest.Callback {

        private static final long serialVersionUID = 1L;

        @Override
        public void run(ServiceContext context, Map<String, String> params) {
            context.getDataDeployer().deployCrawlData(Integer.parseInt(params.get("offset")),
                    Long.valueOf(params.get("siteId")), null, params.get("taskKey"));
        }
    }
}
