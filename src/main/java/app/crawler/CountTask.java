package app.crawler;

import java.util.Map;

/**
 * A queued count of a stored record (see TaskQueue.scheduleTask): the record, when stored, is
 * counted once under the counter kind and instance, and the cached count (CounterCache) is set to
 * the new count; a record not stored yet is queued again while retries are left.
 */
public class CountTask implements TaskRequest.Callback {

    private static final long serialVersionUID = 1L;

    private final Long recordId;
    private final String recordType;
    private final String kind;
    private final String instance;
    private final int retries;

    public CountTask(Long recordId, String recordType, String kind, String instance, int retries) {
        this.recordId = recordId;
        this.recordType = recordType;
        this.kind = kind;
        this.instance = instance;
        this.retries = retries;
    }

    @Override
    public void run(ServiceContext context, Map<String, String> params) {
        Object record;
        try {
            record = context.getServerConfig().findById(Class.forName(recordType), recordId);
        } catch (ClassNotFoundException e) {
            ErrorLogger.logError("No record type " + recordType + ".", e);
            return;
        }
        if (record == null) {
            if (retries > 0) {
                context.getTaskQueue().scheduleTask(recordId, recordType, kind, instance, retries - 1);
            }
            return;
        }
        context.getCounter().increment(1, kind, instance);
        context.getCounterCache().putCount(kind, instance, context.getCounter().getCount(kind, instance));
    }
}
