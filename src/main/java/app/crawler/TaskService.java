/*
 * Exposes task management as JSON-RPC methods backed by the context's TaskRepository. Queries,
 * deletion and test runs pass straight through. Create and update first reject a blank name or a
 * name the user already has, and force any status other than ACTIVE to INACTIVE. Both then build a
 * TaskRecord; create passes a null id, while update passes the given id. No method reads groupId.
 */
package app.crawler;

import java.io.Serializable;

public class TaskService extends AbstractJsonRpcService implements Serializable {

    private static final long serialVersionUID = 7072083954106483420L;
    private ServiceContext context;

    public TaskService(ServiceContext context) {
        this.context = context;
    }

    @Override
    protected ServiceContext getServiceContext() {
        return context;
    }

    /**
     * 任务实例查询
     */
    public String query(Long groupId, Long id) {
        // Looks the task up by id alone; groupId plays no part.
        return context.getTaskRepository().getTask(id);
    }

    /**
     * 任务组查询
     */
    public String query(Long groupId) {
        return context.getTaskRepository().listTasks();
    }

    /**
     * 删除任务
     */
    public Boolean remove(Long groupId, Long userId, Long id) {
        // userId is not passed on, so deletion goes by id alone.
        return context.getTaskRepository().deleteTask(id);
    }

    /**
     * 创建任务
     */
    public Long create(Long groupId, String dataSource,
            String transformer, String crawlMode, Long userId, String name,
            String remark, Long resourceId, Long connectSettings,
            String seedsDefinition, Long seedsResourceId, String scheduleCron,
            Long scheduleId, String startDate, String endDate, String status,
            String options, Long refreshInterval, String algorithms,
            String parsers, Long maxTcp, String schedulerInfo, String nodeVer,
            Integer priority) {

        // A null, empty or whitespace-only name such as "  " fails before the repository is
        // touched.
        if (name == null || "".equals(name.trim())) {
            throw new QueueException(MessageResolver.getMessage("name.null"));
        }

        TaskRepository repository = context.getTaskRepository();

        // The id argument is null here, where update passes the task's own id.
        if (repository.existsByName(userId, null, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }

        // The comparison is exact and case-sensitive. Null, "active" or any other text is stored
        // as INACTIVE, so only ACTIVE or INACTIVE is ever saved.
        if (!RecordStatus.ACTIVE.name().equals(status)) {
            status = RecordStatus.INACTIVE.name();
        }

        // The first constructor argument is the id, null here. Options comes before startDate and
        // endDate, unlike the method's parameter order. The returned Long is whatever insert
        // returns.
        return repository.insert(new TaskRecord(null, dataSource, transformer,
                crawlMode, userId, name, remark, resourceId, connectSettings,
                seedsDefinition, seedsResourceId, scheduleCron, scheduleId, options,
                startDate, endDate, status, refreshInterval, algorithms,
                parsers, maxTcp, schedulerInfo,
                nodeVer, priority));
    }

    /**
     * 更新任务
     */
    public Boolean update(Long groupId, Long id, String dataSource,
            String transformer, String crawlMode, Long userId, String name,
            String remark, Long resourceId, Long connectSettings,
            String seedsDefinition, Long seedsResourceId, String scheduleCron,
            Long scheduleId, String startDate, String endDate, String status,
            String options, Long refreshInterval, String algorithms,
            String parsers, Long maxTcp, String schedulerInfo, String nodeVer,
            Integer priority) {

        // Same blank-name rule as create.
        if (name == null || "".equals(name.trim())) {
            throw new QueueException(MessageResolver.getMessage("name.null"));
        }

        TaskRepository repository = context.getTaskRepository();

        // Unlike create, the task's own id goes into the name check.
        if (repository.existsByName(userId, id, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }

        // Same status rule as create: anything but exactly ACTIVE becomes INACTIVE.
        if (!RecordStatus.ACTIVE.name().equals(status)) {
            status = RecordStatus.INACTIVE.name();
        }

        // The record carries the given id, so the repository updates that task. The Boolean comes
        // from repository.update.
        return repository.update(new TaskRecord(id, dataSource, transformer,
                crawlMode, userId, name, remark, resourceId, connectSettings,
                seedsDefinition, seedsResourceId, scheduleCron, scheduleId, options,
                startDate, endDate, status, refreshInterval, algorithms,
                parsers, maxTcp, schedulerInfo,
                nodeVer, priority));
    }
    
    /**
     * 任务测试
     */
    public String test(Long clientId, Long taskId, Long userId) {
        // clientId is not used; only taskId and userId reach the repository.
        return context.getTaskRepository().runTest(taskId, userId);
    }
}
