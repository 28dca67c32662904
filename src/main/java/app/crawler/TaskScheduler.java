package app.crawler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the queue workers: each scheduled worker takes a batch of its key's tasks from its queue
 * at a fixed delay and runs them, once the processors have started.
 */
public final class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private static final long DEFAULT_DELAY = 1000L;

    private ScheduledExecutorService executor;

    private final Map<String, Scheduled> scheduled = new ConcurrentHashMap<String, Scheduled>();

    private static final class Scheduled {
        private final ScheduledTask task;
        private final TaskQueue queue;
        private final ScheduledFuture<?> future;

        private Scheduled(ScheduledTask task, TaskQueue queue, ScheduledFuture<?> future) {
            this.task = task;
            this.queue = queue;
            this.future = future;
        }
    }

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    /** Schedules the worker on the queue, in place of one of the same key. */
    public synchronized void schedule(final ScheduledTask task, final TaskQueue queue) {
        cancel(task.getKey());
        if (task.isStopped()) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(2);
        }
        long delay = task.getScheduleTime() == null ? DEFAULT_DELAY : task.getScheduleTime();
        final ServiceContext context = ServiceRegistry.getInstance().getServiceContext();
        ScheduledFuture<?> future = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                runBatch(task, queue, context);
            }
        }, delay, delay, TimeUnit.MILLISECONDS);
        scheduled.put(task.getKey(), new Scheduled(task, queue, future));
    }

    private void runBatch(ScheduledTask task, TaskQueue queue, ServiceContext context) {
        if (!ProcessorRegistry.getInstance().isStarted()) {
            return;
        }
        try {
            ProcessorRegistry.getInstance().register(context);
            List<QueueTask> tasks = queue.fetchTasks(task.getName(), queue.getBatchSize());
            if (tasks == null) {
                return;
            }
            for (QueueTask t : tasks) {
                try {
                    t.run(task.getName(), null);
                } catch (RuntimeException e) {
                    ErrorLogger.logError("Task of '" + task.getName() + "' failed.", e);
                }
            }
        } catch (RuntimeException e) {
            ErrorLogger.logError("Queue '" + task.getName() + "' failed.", e);
        }
    }

    /** 1 while the worker is scheduled, else 0. */
    public int getStatus(ScheduledTask task) {
        Scheduled s = scheduled.get(task.getKey());
        return s != null && !s.future.isDone() ? 1 : 0;
    }

    /** Stops the worker of this key; false when none ran. */
    public boolean cancel(String key) {
        Scheduled s = scheduled.remove(key);
        if (s == null) {
            return false;
        }
        s.future.cancel(false);
        return true;
    }

    /** Stops the workers with this id. */
    public void cancel(Long id) {
        for (Scheduled s : scheduled.values()) {
            if (id != null && id.equals(s.task.getId())) {
                cancel(s.task.getKey());
            }
        }
    }

    /** Stops the worker; 1 when it ran, else 0. */
    public int cancel(ScheduledTask task) {
        return cancel(task.getKey()) ? 1 : 0;
    }

    /** Schedules the worker again on the queue it ran on; 0 when it never ran. */
    public int reschedule(ScheduledTask task) {
        Scheduled s = scheduled.get(task.getKey());
        if (s == null) {
            return 0;
        }
        schedule(task, s.queue);
        return 1;
    }

    /** Stops the workers and waits (up to a minute) for a running one to end. */
    public synchronized void shutdown() {
        for (String key : scheduled.keySet()) {
            cancel(key);
        }
        if (executor != null) {
            executor.shutdown();
            try {
                executor.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
