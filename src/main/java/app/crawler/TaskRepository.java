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

    /**
     * Test-runs the task: its site's (resourceId) rules on the page of its first seed URL (the
     * first line of seedsDefinition); returns the rule test report. A task that is not the
     * user's (a null user: any task), or has no seed, gives the "task.not.found" message.
     */
    public String runTest(Long taskId, Long userId) {
        TaskRecord task = context.getServerConfig().findById(TaskRecord.class, taskId);
        String seed = null;
        if (task != null && task.getSeedsDefinition() != null) {
            for (String line : task.getSeedsDefinition().split("\r\n|\n|\r")) {
                if (seed == null && !line.trim().isEmpty()) {
                    seed = line.trim();
                }
            }
        }
        if (task == null || seed == null || (userId != null && !userId.equals(task.getUserId()))) {
            return MessageResolver.getMessage("task.not.found");
        }
        return new RulesServiceImpl(context).getTestResultSummary(task.getResourceId(), null, seed, null, null);
    }
}
