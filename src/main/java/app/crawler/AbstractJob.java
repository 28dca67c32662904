package app.crawler;

/**
 * A job run from the task queue: a JobRequest of its type starts it, and it may queue the next
 * request on its queue.
 */
public abstract class AbstractJob {

    /** Does the job's work; jobContext is the JobRequest that started it. */
    public abstract void execute(JobContext jobContext);

    /** The queue the job's follow-up requests go to. */
    protected abstract TaskQueue getQueue();
}
