package app.crawler;

/**
 * A queue worker: takes the tasks of one queue key every scheduleTime milliseconds. A copy made
 * for a task id is stored under "key>taskId".
 */
public class ScheduledTask {

    private final String name;
    private Long id;
    private Long taskId;
    private Long scheduleTime;
    private boolean stopped;

    public ScheduledTask(String name, Long scheduleTime) {
        this.name = name;
        this.scheduleTime = scheduleTime;
    }

    public ScheduledTask copy() {
        ScheduledTask copy = new ScheduledTask(name, scheduleTime);
        copy.id = id;
        copy.taskId = taskId;
        copy.stopped = stopped;
        return copy;
    }

    /** The queue key the worker takes tasks from. */
    public String getName() {
        return name;
    }

    public String getKey() {
        return taskId == null ? name : name + ">" + taskId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(Long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
