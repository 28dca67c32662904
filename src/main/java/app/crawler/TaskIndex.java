package app.crawler;

import java.util.Map;

/**
 * Finds queue workers by id, in the store of the running context.
 */
public final class TaskIndex {

    private static final TaskIndex INSTANCE = new TaskIndex();

    private TaskIndex() {
    }

    public static TaskIndex getInstance() {
        return INSTANCE;
    }

    /** Drops the worker with this id from the store. */
    public void remove(Long id) {
        ServiceContext context = ServiceRegistry.getInstance().getServiceContext();
        if (id == null || context == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : context.getTaskStore().getTasks().entrySet()) {
            if (id.equals(((ScheduledTask) entry.getValue()).getId())) {
                context.getTaskStore().getTasks().remove(entry.getKey());
            }
        }
    }
}
