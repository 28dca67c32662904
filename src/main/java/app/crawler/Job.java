/*
 * Builder fills a job with its type, handler name and a copy of its params. build then attaches a
 * Run callback that points back at that same job. When the callback runs, it chooses the work from
 * the job's type: CLEAR_SPIDER_CACHE runs ClearCacheTask, and any other type is only logged as an
 * error.
 */
package app.crawler;

import java.util.HashMap;
import java.util.Map;

/**
 * A queued job with object parameters: when a worker takes it, the task of its type runs with
 * it (CLEAR_SPIDER_CACHE: ClearCacheTask).
 */
public class Job extends TaskRequest {

    private static final long serialVersionUID = 1L;

    private TaskType type;
    private String handlerName;
    private Map<String, Object> params;

    public static Builder builder() {
        return new Builder();
    }

    public TaskType getType() {
        return type;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Builds a Job.
     */
    public static class Builder {

        private final Job job = new Job();

        public Builder type(TaskType type) {
            job.type = type;
            return this;
        }

        public Builder handlerName(String handlerName) {
            job.handlerName = handlerName;
            return this;
        }

        public Builder params(Map<String, Object> params) {
            // The copy keeps later changes to the caller's map out of the queued job; null stays
            // null.
            job.params = params == null ? null : new HashMap<String, Object>(params);
            return this;
        }

        public Job build() {
            // The builder hands out the one instance it filled, so a builder call made after build
            // still changes the job already returned.
            job.setCallback(new Run(job));
            return job;
        }
    }

    /**
     * Runs the task of the job's type.
     */
    static class Run implements TaskRequest.Callback {

        private static final long serialVersionUID = 1L;

        private final Job job;

        Run(Job job) {
            this.job = job;
        }

        /**
         * The params argument is not used; the task reads what it needs from the job itself.
         */
        @Override
        public void run(ServiceContext context, Map<String, String> params) {
            if (job.type == TaskType.CLEAR_SPIDER_CACHE) {
                new ClearCacheTask(context).execute(job);
            } else {
                Log2.error("No task for the job type " + job.type + ".");
            }
        }
    }
}
