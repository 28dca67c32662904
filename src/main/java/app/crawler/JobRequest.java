/*
 * Builder fills a request with its type, target and string parameters. build then attaches a Run
 * callback that holds the same request. When the callback runs, it chooses the job from the type:
 * UPDATE_URL runs ExpiredUrlCleaner, and any other type is only logged as an error.
 */
package app.crawler;

import java.util.HashMap;
import java.util.Map;

/**
 * A queued job with string parameters: when a worker takes it, the job of its type runs with it
 * (UPDATE_URL: ExpiredUrlCleaner).
 */
public class JobRequest extends TaskRequest implements JobContext {

    private static final long serialVersionUID = 1L;

    private TaskType type;
    private String target;
    /**
     * Final and filled only through the builder, so it starts empty and is never replaced.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public TaskType getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Builds a JobRequest.
     */
    public static class Builder {

        private final JobRequest request = new JobRequest();

        public Builder setType(TaskType type) {
            request.type = type;
            return this;
        }

        public Builder setTarget(String target) {
            request.target = target;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            // Each pair goes both into this map and, through addParam, into the TaskRequest's own
            // parameters. A null map throws NullPointerException. A second call merges, and for
            // the same key the later value replaces the earlier one in this map.
            for (Map.Entry<String, String> param : params.entrySet()) {
                request.params.put(param.getKey(), param.getValue());
                request.addParam(param.getKey(), param.getValue());
            }
            return this;
        }

        public JobRequest build() {
            // Calls on the builder after build still change the returned request, since both refer
            // to one instance.
            request.setCallback(new Run(request));
            return request;
        }
    }

    /**
     * Runs the job of the request's type.
     */
    static class Run implements TaskRequest.Callback {

        private static final long serialVersionUID = 1L;

        private final JobRequest request;

        Run(JobRequest request) {
            this.request = request;
        }

        @Override
        public void run(ServiceContext context, Map<String, String> params) {
            // The params argument is not used; ExpiredUrlCleaner receives the whole request.
            if (request.type == TaskType.UPDATE_URL) {
                new ExpiredUrlCleaner(context).execute(request);
            } else {
                Log2.error("No job for the task type " + request.type + ".");
            }
        }
    }
}
