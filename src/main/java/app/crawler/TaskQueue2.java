/*
 * Task queue for one project, kept in QueueTaskTable rows through JDO, plus start, stop and status
 * control of ScheduledTasks held in the CacheConfig task store. insertTask writes one row per
 * task. fetchTasks reads up to n rows for a key and deletes them in the same persistence manager,
 * so fetched tasks leave the store. Scheduled tasks are looked up by "key>taskId", with the plain
 * key as a template. Each change is written back to the task store before TaskRegistry and
 * TaskScheduler are told.
 */
package app.crawler;

import com.evsaro.common.jdo.model.QueueTaskTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public class TaskQueue2 implements TaskQueue {

    /**
     * Every row written and every query carry this project, so queues for other projects sharing
     * the table stay apart.
     */
    private String project;
    private CacheConfig dataFactory;
    /**
     * Starts at 0 and is only stored and returned by this class.
     */
    private int limit;

    /**
     * Defaults to 15; this class only stores and returns it.
     */
    private int batchSize = 15;
    
    

    public TaskQueue2(CacheConfig dataFactory, String project) {
        this.dataFactory = dataFactory;
        this.project = project;
    }

    @Override
    public void insertTask(String key, String queueName, QueueTask queueTask) {
        QueueTaskTable task = new QueueTaskTable();

        task.setCreateDate(new Date());
        task.setQueueTask(queueTask);
        task.setQueueName(queueName);
        task.setProject(project);
        task.setQueueKey(key);

        dataFactory.getServerConfig().insert(task);
    }

    @Override
    public void insertTasks(String key, String queueName, List<QueueTask> tasks) {
        // Each task is one separate insert; an empty list writes nothing, and if an insert fails,
        // the earlier ones stay written.
        for (QueueTask task : tasks) {
            insertTask(key, queueName, task);
        }
    }

    @Override
    public boolean hasTask(String key) {
        PersistenceManager persistenceManager =
            dataFactory.getServerConfig().getPersistenceManager();
        try {
            Query query = newKeyQuery(persistenceManager);
            // Only existence matters, so the range is limited to one row.
            query.setRange(0, 1);
            List<?> found = (List<?>)query.execute(project, key);
            return found != null && !found.isEmpty();
        } finally {
            persistenceManager.close();
        }
    }

    private Query newKeyQuery(PersistenceManager persistenceManager) {
        Query query = persistenceManager.newQuery(QueueTaskTable.class);
        // The two declared parameters are bound by position from execute(project, key).
        query.setFilter("project == projectParam && queueKey == keyParam");
        query.declareParameters("String projectParam, String keyParam");
        return query;
    }

    @Override
    public synchronized List<QueueTask> fetchTasks(String key, int number) {
        List<QueueTaskTable> result = null;
        List<QueueTask> tasks = null;
        PersistenceManager persistenceManager =
            dataFactory.getServerConfig().getPersistenceManager();
        try {
            // Adding queueTask to a fetch group in the fetch plan loads the serialized field with
            // each row, so getQueueTask can read it in the loop below.
            persistenceManager.getFetchGroup(QueueTaskTable.class, "serializedField").addMember("queueTask");
            persistenceManager.getFetchPlan().addGroup("serializedField");

            Query query = newKeyQuery(persistenceManager);
            // At most number rows are read, for example 10; no ordering is declared, so the store
            // decides which rows come back.
            query.setRange(0, number);
            result = (List<QueueTaskTable>)query.execute(project, key);
            // When no row matches, tasks stays null, so callers get null rather than an empty
            // list.
            if (result != null && !result.isEmpty()) {
                tasks = new ArrayList<QueueTask>();

                for (QueueTaskTable t : result) {
                    tasks.add((QueueTask)t.getQueueTask());
                }
                // The rows just read are deleted, so a task is handed out once; if this throws,
                // finally still closes the manager and the collected tasks are not returned.
                dataFactory.getServerConfig().deleteAll(persistenceManager, result);
            }
        } finally {
            persistenceManager.close();
        }
        return tasks;
    }


    @Override
    public Integer getQueueLimit() {
        return limit;
    }

    @Override
    public void setQueueLimit(Integer limit) {
        this.limit = limit;
    }

    @Override
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    @Override
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Example: key "q" with taskId 7 gives "q>7"; a null taskId gives just "q".
     */
    private String buildKey(String key, Long taskId) {
        String targetKey = key;
        if (taskId != null) {
            targetKey = key + ">" + taskId;
        }
        return targetKey;
    }

    @Override
    public boolean stopTask(String key, Long taskId) {
        String targetKey = buildKey(key, taskId);

        // Unlike startTask, stopping looks up only the combined key and has no fallback to the
        // plain key.
        ScheduledTask st =
            (ScheduledTask)dataFactory.getTaskStore().getTasks().get(targetKey);
        if (st == null) {
            return false;
        }

        st.setTaskId(taskId);
        st.setStopped(true);
        // The stopped task is put back under its own key, so the store holds the new state before
        // the registry and scheduler hear of it.
        dataFactory.getTaskStore().getTasks().put(st.getKey(),
                                                  st);

        TaskRegistry.forQueue(this).notifyStopped(st.getKey());
        // The registry is notified before the scheduler cancels the task.
        TaskScheduler.getInstance().cancel(st.getKey());
        return true;
    }

    @Override
    public boolean startTask(String key, Long taskId) {
        String targetKey = buildKey(key, taskId);

        ScheduledTask st =
            (ScheduledTask)dataFactory.getTaskStore().getTasks().get(targetKey);
        // Fallback example: if "q>7" is missing but "q" exists, the template is copied, given
        // taskId 7 and stored under the copy's key, leaving the template as it was.
        if (st == null) {
            st =
                    (ScheduledTask)dataFactory.getTaskStore().getTasks().get(key);
            if (st == null) {
                return false;
            }

            st = st.copy();
            st.setTaskId(taskId);
        }else{
             // An existing per-task entry is only marked as no longer stopped.
             st.setStopped(false);
        }
        dataFactory.getTaskStore().getTasks().put(st.getKey(),
                                                  st);

        TaskRegistry.forQueue(this).notifyStarted(st.getKey());

        // The task is scheduled with this queue, whether it was copied from the template or found
        // under its combined key.
        TaskScheduler.getInstance().schedule(st, this);
        
        return true;
    }

    @Override
    public int getTaskStatus(String key, Long taskId) {
        String targetKey = buildKey(key, taskId);

        ScheduledTask st =
            (ScheduledTask)dataFactory.getTaskStore().getTasks().get(targetKey);
        if (st == null) {
            // Example: a null key with taskId 7 looks up "null>7"; if that is absent, the status
            // is 0 without a second lookup.
            if (key == null) return 0;
            st =
                    (ScheduledTask)dataFactory.getTaskStore().getTasks().get(key);
            if (st == null) {
                return 0;
            }

            // The template is not copied here, so this status query sets taskId on the stored
            // template entry itself.
            st.setTaskId(taskId);
        }
        
        // The scheduler decides the status; 0 is returned only when no task was found above.
        return TaskScheduler.getInstance().getStatus(st);
    }

    @Override
    public TaskStore getTaskStore() {
        return this.dataFactory.getTaskStore();
    }

    @Override
    public void removeTask(Long taskId) {
        Log2.info("shutdown not implements.");
    }

}
