/*
 * Builds the scheduler's task list from stored schedule rows plus four built-in tasks and keeps it
 * in the schedule cache. fillTasks reads the cached list; on a cache miss it loads the tasks,
 * drops stopped ones and caches the rest. refreshSchedules rereads the store and carries over each
 * task's last run time from the cached copies. deleteTask, saveTask and updateTask each end with
 * refreshSchedules, and touchTask stamps one task's last run time in place and recaches the list.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现计划任务功能。
 */
public final class ScheduleService {
    private ServiceContext context;

    public ScheduleService(ServiceContext context) {
        this.context = context;
    }

    /**
     * 重新刷新任务列表（遍历所有任务配置、缓存中最新的任务执行时间，将其载入缓存。）
     */
    public void refreshSchedules() {
        Log2.info(MessageResolver.getMessage("common.update.cache.data"));

        List<Event> taskList = new ArrayList<Event>();
        // cached is false when fillTasks had to load from the store; the list is then already
        // fresh and the reload below is skipped.
        boolean cached = fillTasks(taskList);
        if (!taskList.isEmpty()) {
            if (cached) {
                // 这里要从数据库中再次加载所有任务，
                // 还要重新载入上一次的调度时间
                List<Event> tasks = loadAllTasks();
                if (tasks == null || tasks.isEmpty()) {
                    context.getCacheManager().getScheduleCache().removeDefault();
                    return;
                }

                // Last run times live in the cached Event objects, so they are saved by id before
                // the list is rebuilt from the store.
                Map<String, Date> lastRunMap = new HashMap<String, Date>();

                // 上一次执行的时间（从内存中获取的信息。）
                for (Event e : taskList) {
                    lastRunMap.put(e.getId(), e.getLastRun());
                }

                taskList = new ArrayList<Event>();
                for (Event task : tasks) {
                    // Stopped tasks are dropped here as in fillTasks, so they never reach the
                    // cache.
                    if ("stop".equals(task.getStatus())) {
                        continue;
                    }
                    // 将上次执行时间写入到内存对象中。
                    if (lastRunMap.containsKey(task.getId())) {
                        // A task that is new in the store has no entry in the map and keeps
                        // whatever toTask gave it.
                        task.setLastRun(lastRunMap.get(task.getId()));
                    }
                    taskList.add(task);
                }
            }

            // Skipped when the cache held an empty list; the site cache is still reset below.
            context.getCacheManager().getScheduleCache().putValueDefault(taskList);
        }


        // 更新站点缓存
        SiteConfigCache.getInstance(context).reset();
    }

    /**
     * 触发指定的计划任务。
     *
     * @param taskId 任务ID
     */
    public List<Event> touchTask(Long taskId) {
        List<Event> tasks = new ArrayList<Event>();
        // The return value is ignored: touching works the same whether the list came from the
        // cache or from a fresh load.
        fillTasks(tasks);

        for (Event task : tasks) {
            // Ids are compared as strings because Event ids come from String.valueOf, so a taskId
            // of 5 matches "5" and -1 matches the built-in "-1". If no id matches, the tasks are
            // left as they were, but the cache is still rewritten.
            if (task.getId().equals(String.valueOf(taskId))) {
                task.setLastRun(new Date());
                break;
            }
        }
        context.getCacheManager().getScheduleCache().putValueDefault(tasks);
        SiteConfigCache.getInstance(context).reset();
        return tasks;
    }

    public boolean fillTasks(List<Event> taskList) {
        boolean cached = true;
        List<Event> newTasks = null;
        try {
            newTasks = context.getCacheManager().getScheduleCache().getDefaultValue();
        } catch (CacheMissException ill) {
            Log2.warn(ill.getMessage());
            newTasks = new ArrayList<Event>();
            List<Event> tasks = loadAllTasks();
            // loadAllTasks always returns a list holding at least the four built-in tasks.
            for (Event task : tasks) {
                if ("stop".equals(task.getStatus())) {
                    continue;
                }
                newTasks.add(task);
            }
            // Caching the filtered list here makes the next call hit the cache.
            context.getCacheManager().getScheduleCache().putValueDefault(newTasks);
            cached = false;
        }

        if (newTasks != null && !newTasks.isEmpty()) {
            taskList.addAll(newTasks);
        }
        return cached;
    }

    public List<Event> loadAllTasks() {
        return loadTasks(null);
    }

    /**
     * A null siteId loads every row and any other value filters by site; the built-in tasks are
     * added either way.
     */
    public List<Event> loadTasks(Long siteId) {
        List<Crawler_ScheduleTable> allSchedules = queryScheduleTables(siteId);
        if (allSchedules == null) {
            allSchedules = new ArrayList<Crawler_ScheduleTable>();
        }

        // 1.初始化系统默认任务。
        addDefaultTasks(allSchedules);

        // 这里是将数据库中的 ScheduleTable 转换成 Event 对象。
        List<Event> tasks = new ArrayList<Event>();
        if (allSchedules != null && !allSchedules.isEmpty()) {
            for (Crawler_ScheduleTable schedule : allSchedules) {
                tasks.add(toTask(schedule));
            }
        }
        return tasks;
    }

    public List<Crawler_ScheduleTable> queryScheduleTables(Long siteId) {
        // With siteId 7 the query becomes "select from <class name> where siteId==7", with the
        // number appended as literal text.
        String ql = "select from " + Crawler_ScheduleTable.class.getName();
        if (siteId != null) {
            ql += " where siteId==" + siteId;
        }

        return context.getServerConfig().query(ql);
    }


    /**
     * Adds four tasks with fixed ids -1, -3, -5 and -6, all with status run, so neither stop
     * filter drops them; the last has type 2 and no description.
     */
    public void addDefaultTasks(List<Crawler_ScheduleTable> tasks) {
        Crawler_ScheduleTable persist = new Crawler_ScheduleTable();
        persist.setId(-1l);
        persist.setScheduleTime("every 2 minutes");
        persist.setTaskName(ScheduledTaskType.PERSISTENT_CACHE.name());
        persist.setType("1");
        persist.setStatus("run");
        persist.setDesc(MessageResolver.getMessage("schedule.persistent.cache"));
        tasks.add(persist);

        // 重新部署失败的分组
        Crawler_ScheduleTable deployScheduleTable = new Crawler_ScheduleTable();
        deployScheduleTable.setId(-3l);
        deployScheduleTable.setScheduleTime("every 30 minutes");
        deployScheduleTable.setTaskName(ScheduledTaskType.RETRY_DEPOLY.name());
        deployScheduleTable.setType("1");
        deployScheduleTable.setStatus("run");
        deployScheduleTable.setDesc(MessageResolver.getMessage("schedule.data.deploy.retry"));
        tasks.add(deployScheduleTable);

        // 统计信息
        Crawler_ScheduleTable statisticInfoScheduleTable = new Crawler_ScheduleTable();
        statisticInfoScheduleTable.setId(-5l);
        statisticInfoScheduleTable.setScheduleTime("every Day 00:01");
        statisticInfoScheduleTable.setTaskName(ScheduledTaskType.STATISTIC_INFO.name());
        statisticInfoScheduleTable.setType("1");
        statisticInfoScheduleTable.setStatus("run");
        statisticInfoScheduleTable.setDesc(MessageResolver.getMessage("schedule.statistic.info"));
        tasks.add(statisticInfoScheduleTable);

        Crawler_ScheduleTable everyMinsTask = new Crawler_ScheduleTable();
        everyMinsTask.setId(-6l);
        everyMinsTask.setScheduleTime("every 1 minutes");
        everyMinsTask.setTaskName(ScheduledTaskType.EVERY_MINS_TASK.name());
        everyMinsTask.setType("2");
        everyMinsTask.setStatus("run");
        tasks.add(everyMinsTask);
    }

    public Event toTask(Crawler_ScheduleTable schedule) {
        Event task = new Event();
        // No last run time is set here; refreshSchedules restores it from the cached copy with the
        // same id.
        task.setId(String.valueOf(schedule.getId()));
        task.setScheduleTime(schedule.getScheduleTime());
        task.setHandlerName(schedule.getTaskName());
        task.setStatus(schedule.getStatus());

        if (schedule.getSiteId() != null) {
            // siteId is stored as an attribute only when the row has one, so the built-in tasks
            // carry none.
            task.setAttribute("siteId", schedule.getSiteId());
        }
        return task;
    }

    public boolean deleteTask(Long id) {
        context.getServerConfig().deleteById(Crawler_ScheduleTable.class, id);
        refreshSchedules();
        return true;
    }

    public Long saveTask(Crawler_ScheduleTable table) {
        // The id is read after the insert, so an id the insert assigns is the one returned.
        context.getServerConfig().insert(table);
        refreshSchedules();
        return table.getId();
    }

    public boolean updateTask(Crawler_ScheduleTable table) {
        context.getServerConfig().update(table);

        // 更新计划任务列表
        refreshSchedules();
        return true;
    }

    public boolean taskExists(Crawler_ScheduleTable table) {
        StringBuilder ql = new StringBuilder("select from " + Crawler_ScheduleTable.class.getName());
        // Both values pass through escapeQuery, so a quote in a name can't end the literal early;
        // a null value is appended as the text null.
        ql.append(" where taskName=='").append(escapeQuery(table.getTaskName())).append("' && scheduleTime=='").append(escapeQuery(table.getScheduleTime())).append("'");
        long count = context.getServerConfig().query(ql.toString()).size();
        // Only the number of matching rows matters; one or more means the name and time pair
        // already exists.
        if (count == 0)
            return false;
        return true;
    }

    // 转义查询字符串字面量中的反斜杠和单引号
    private static String escapeQuery(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote
        // isn't doubled again: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
