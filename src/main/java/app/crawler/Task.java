package app.crawler;

/**
 * Work a queued request starts: a worker taking the request runs execute with it.
 */
public abstract class Task {

    public abstract void execute(TaskRequest request);

    /** The scheduler of the queue workers that run the task. */
    protected abstract TaskScheduler getScheduler();
}
