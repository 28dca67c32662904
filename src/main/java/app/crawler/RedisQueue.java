package app.crawler;

import com.evsaro.common.jdo.model.QueueTaskTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Task queue kept in Redis, one list per queue key, with each task stored as bytes from
 * BitSetCodec.encode.
 */
public class RedisQueue implements TaskQueue {

    private JedisPool pool = null;
    private String project;
    
    private Integer queueLimit;
    private int batchSize = 15;
    private ServiceContext context;

    /**
     * Both "queue.redis.ip" and "queue.redis.port" must be present, or QueueException is thrown
     * before any pool exists. The port must parse as an int.
     */
    public RedisQueue(ServiceContext context, String project, Map<String, String> args) {
        if (!args.containsKey("queue.redis.ip")) {
            throw new QueueException("Not found redis ip.");
        }
        if (!args.containsKey("queue.redis.port")) {
            throw new QueueException("Not found redis port.");
        }

        // 下面是redis连接池的参数设置
        JedisPoolConfig config = new JedisPoolConfig();        

        pool = new JedisPool(config, args.get("queue.redis.ip"),
                Integer.parseInt(args.get("queue.redis.port")));
        
        this.context = context;
        this.project = project;
    }

    /**
     * Returns null when the pool cannot hand out a connection. The failure is only logged, so
     * every caller must check for null.
     */
    private Jedis borrowJedis() {
        Jedis jedis = null;
        try {
            jedis = pool.getResource();
        } catch (Exception e) {
            Log2.error("pool.getResource()", e);
        }
        return jedis;
    }

    @Override
    public void insertTask(String queueKey, String queueName, QueueTask task) {
        QueueTaskTable t = new QueueTaskTable();
        t.setCreateDate(new Date());
        t.setQueueTask(task);
        t.setQueueName(queueName);
        t.setProject(project);
        t.setQueueKey(queueKey);

        // With no connection the task is not queued and the caller is told by a QueueException.
        Jedis j = borrowJedis();
        if (j == null) {
            throw new QueueException("Push to redis failure.");
        }
        // LPUSH adds at the head, so the newest task is first in the list. close gives the
        // connection back to the pool, or drops it when a failure broke it.
        try {
            j.lpush(queueKey.getBytes(), BitSetCodec.encode(task));
        } finally {
            j.close();
        }
    }

    @Override
    public void insertTasks(String queueKey, String queueName, List<QueueTask> tasks) {
        // Each task borrows and returns its own connection. An empty list pushes nothing.
        for (QueueTask task : tasks) {
            insertTask(queueKey, queueName, task);
        }
    }

    @Override
    public boolean hasTask(String queueKey) {
        // A failed borrow also yields false, so false does not prove the list is empty. A missing
        // key has length 0 in Redis.
        Jedis j = borrowJedis();
        if (j == null) {
            return false;
        }

        long length = 0;
        try {
            length = j.llen(queueKey.getBytes());
        } finally {
            j.close();
        }

        if (length > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized List<QueueTask> fetchTasks(String queueKey, int size) {
        // RPOP takes from the tail, so tasks come back in the order they were pushed.
        Jedis j = borrowJedis();
        if (j == null) {
            return null;
        }
        List<QueueTask> tasks = new ArrayList<QueueTask>();
        byte[] bytes;
        try {
            while (tasks.size() < size && (bytes = j.rpop(queueKey.getBytes())) != null) {
                tasks.add((QueueTask) BitSetCodec.decode(bytes));
            }
        } finally {
            j.close();
        }
        return tasks.isEmpty() ? null : tasks;
    }

    @Override
    public Integer getQueueLimit() {
        return queueLimit;
    }

    @Override
    public void setQueueLimit(Integer limit) {
        this.queueLimit = limit;
    }

    /**
     * The key must exist in the task store; getTaskStatus is the variant that accepts an
     * unknown id. This only drops the task from the dispatcher and index after setting the new
     * time.
     */
    @Override
    public boolean stopTask(String key, Long taskId) {
        ScheduledTask st = (ScheduledTask) context
                .getTaskStore().getTasks().get(key);

        st.setScheduleTime(taskId);

        TaskScheduler.getInstance().cancel(st.getId());
        TaskIndex.getInstance().remove(st.getId());
        return true;
    }

    @Override
    public boolean startTask(String key, Long taskId) {
        ScheduledTask st = (ScheduledTask) context
                .getTaskStore().getTasks().get(key);

        st.setScheduleTime(taskId);

        TaskScheduler.getInstance().schedule(st, this);
        return true;
    }

    /**
     * Returns 0 for an unknown id, otherwise whatever the dispatcher reports.
     */
    @Override
    public int getTaskStatus(String key, Long taskId) {
        ScheduledTask st = (ScheduledTask) context
                .getTaskStore().getTasks().get(key);

        if (st == null) {
            return 0;
        }
        st.setScheduleTime(taskId);

        return TaskScheduler.getInstance().reschedule(st);
    }

    @Override
    public TaskStore getTaskStore() {
        return context.getTaskStore();
    }

    @Override
    public void removeTask(Long taskId) {
        // 删除任务
        context.getTaskIndex().remove(taskId);
    }

    @Override
    public int getBatchSize() {
        return batchSize;
    }

    @Override
    public void setBatchSize(int size) {
        this.batchSize = size;
    }
}
