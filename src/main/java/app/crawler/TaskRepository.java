package app.crawler;

/**
 * The crawl tasks in the JDO datastore.
 */
public class TaskRepository {

    private final ServiceContext context;

    public TaskRepository(ServiceContext context) {
        this.context = context;
    }

    /** The task as JSON; null when there is none. */
    public String getTask(Long id) {
        TaskRecord task = context.getServerConfig().findById(TaskRecord.class, id);
        return task == null ? null : TypeToken.toJson(task);
    }

    public String listTasks() {
        return TypeToken.toJson(context.getServerConfig().query(TaskRecord.class, null));
    }

    public Boolean deleteTask(Long id) {
        context.getServerConfig().deleteById(TaskRecord.class, id);
        return true;
    }

    /** Whether another task (not the one with id) of the user has the name. */
    public boolean existsByName(Long userId, Long id, String name) {
        for (TaskRecord task : context.getServerConfig().query(TaskRecord.class, "name == :p0", name)) {
            if ((userId == null || userId.equals(task.getUserId())) && !task.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public Long insert(TaskRecord task) {
        return context.getServerConfig().save(task).getId();
    }

    public Boolean update(TaskRecord task) {
        return context.getServerConfig().update(task) != null;
    }

    /** Test-runs the task; the extraction engine that runs it is not in this build yet. */
    public String runTest(Long taskId, Long userId) {
        throw new UnsupportedOperationException("Task tests are not available yet.");
    }
}
