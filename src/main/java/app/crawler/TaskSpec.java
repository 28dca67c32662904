/*
 * Builds a queued request whose callback, when a worker takes it, restores HTTP interfaces from a
 * named backup file for a site. Builder methods add parameters to a single TaskSpec, and build
 * attaches the Restore callback and returns that same instance, so calling build twice gives the
 * same object.
 */
package app.crawler;

import java.util.HashMap;
import java.util.Map;

/**
 * A queued restore of a backup file: the HTTP interfaces in it are written back.
 */
public class TaskSpec extends TaskRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the restore request.
     */
    public static class Builder {

        private final TaskSpec spec = new TaskSpec();

        public Builder setSiteId(Long siteId) {
            if (siteId != null) {
                spec.addParam("siteId", String.valueOf(siteId));
            }
            return this;
        }

        /**
         * Later entries overwrite earlier ones of the same name, so a "siteId" or "fileName" in
         * params replaces one set before it, and the other way round.
         */
        public Builder setParams(Map<String, String> params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                spec.addParam(param.getKey(), param.getValue());
            }
            return this;
        }

        public Builder setFileName(String fileName) {
            spec.addParam("fileName", fileName);
            return this;
        }

        public TaskSpec build() {
            spec.setCallback(new Restore());
            return spec;
        }
    }

    /**
     * Writes the backup's HTTP interfaces back.
     */
    static class Restore implements TaskRequest.Callback {

        private static final long serialVersionUID = 1L;

        @Override
        public void run(ServiceContext context, Map<String, String> params) {
            // A missing siteId becomes null instead of reaching Long.valueOf; a non-numeric one
            // throws NumberFormatException.
            String siteId = params.get("siteId");
            // Each run gets a fresh id map, so the old-to-new ids recorded during the restore are
            // not kept after it.
            new HttpInterfaceStore().saveHttpInterfaces(params.get("fileName"),
                    siteId == null ? null : Long.valueOf(siteId), new HashMap<String, Map<Long, Long>>());
        }
    }
}
