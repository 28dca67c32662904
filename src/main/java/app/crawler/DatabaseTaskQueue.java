/*
 * Stores crawl tasks as rows of a database table and hands them back oldest first, scoped to this
 * queue's project and to a queue key passed in as config. The constructor needs the jdbc-0.table
 * property and one working connection. After that, each operation opens its own connection from
 * the same properties through JdbcHelper. insertTask encodes each task with BitSetCodec before
 * writing it, and fetchTasks selects and deletes rows in one transaction, so a fetched row leaves
 * the queue. The start, stop and status methods look up a ScheduledTask by config in the context's
 * task store and act on it through the TaskScheduler singleton.
 */
package app.crawler;

import com.evsaro.common.jdo.model.QueueTaskTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Task queue backed by a database table, keyed by project and queue key.
 */
public class DatabaseTaskQueue implements TaskQueue {

	private ServiceContext context;
	private String table;
	private String project;
	private Map<String, String> connectionProps;
	/**
	 * Held only for callers through its getter and setter; null until setQueueLimit is called.
	 */
	private Integer queueLimit;
	/**
	 * Defaults to 15 and is only stored and returned here; no query in this class reads it.
	 */
	private int batchSize = 15;
	
	public DatabaseTaskQueue(ServiceContext context, String project, Map<String,String> connectionProps) {
		this.context = context;
		this.project = project;
		this.connectionProps = connectionProps;
		if (connectionProps.containsKey("jdbc-0.table") ) {
			// The connection is opened and closed at once only to prove the properties reach the
			// database; a null connection aborts construction with QueueException.
			Connection connection = JdbcHelper.openConnection(connectionProps);
			if (connection != null) {
				JdbcHelper.closeConnection(connection);
			} else {
				throw new QueueException("");
			}
			this.table = connectionProps.get("jdbc-0.table");
		} else {
			throw new QueueException("Not found queue table.");
		}
	}
	
	@Override
	public void insertTask(String config, String taskName, QueueTask job) {
		List<Object> parameters = new ArrayList<Object>();
		// Values follow the column order of the INSERT below: creation time, project, task name,
		// encoded task, queue key.
		parameters.add(Calendar.getInstance().getTime());
		parameters.add(project);
		parameters.add(taskName);
		parameters.add(BitSetCodec.encode(job));
		parameters.add(config);
		String insert = "INSERT INTO `"+ table + "` (`create_date`, `project`, `queue_name`, `queue_task`, `queue_key`) " + "VALUES (?, ?, ?, ?, ?);";
		try {
			JdbcHelper.executeUpdate(connectionProps, insert, parameters);
		} catch (Exception e) {
			ErrorLogger.logError("Insert into '" + table + "' failure.", e);
			throw new QueueException("Insert into '" + table + "' failure.");
		}
	}
	
	@Override
	public void insertTasks(String config, String taskName, List<QueueTask> messages) {
		// Each task is inserted on its own, with no shared transaction. A failed insert throws, and
		// the tasks before it stay queued.
		for (QueueTask message : messages) {
			insertTask(config, taskName, message);
		}
	}

	@Override
	public boolean hasTask(String config) {
		// If the count query throws SQLException, the error is logged and counts stays 0, so the
		// answer is false rather than an exception.
		String select = "select * from " + table + " where project=? && queue_key=?";
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(project);
		parameters.add(config);
		int counts = 0;
		try {
			counts = JdbcHelper.queryCount(connectionProps, select, parameters);
		} catch (SQLException e) {
			ErrorLogger.logError("Count '" + table + "' failure.", e);
		}
		if (counts > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns up to num tasks for the config, lowest id first, and deletes them from the table;
	 * returns null, not an empty list, when no row matches. Calls on one instance run one at a
	 * time because the method is synchronized.
	 */
	@Override
	public synchronized List<QueueTask> fetchTasks(String config, int num) {
		String select = "select * from " + table + " where project=? && queue_key=? order by id limit ?";
		String delete = "delete from " + table + " where id=?";
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(project);
		parameters.add(config);
		// num fills the LIMIT placeholder, e.g. num 15 takes at most the 15 lowest ids for this
		// project and key.
		parameters.add(num);
		Connection connection = JdbcHelper.openConnection(connectionProps);
		List<QueueTaskTable> tasks = null;
		try {
			// use transaction.
			connection.setAutoCommit(false);
			tasks = JdbcHelper.queryList(connection, QueueTask.class, select, parameters);
			// Only the rows taken are deleted, not those queued since the select.
			for (QueueTaskTable t : tasks) {
				JdbcHelper.execute(connection, delete, Collections.<Object>singletonList(t.getId()));
			}
			// Commit makes all deletes permanent together; any failure rolls back instead, leaving
			// the selected rows queued, and then throws QueueException.
			connection.commit();
		} catch (Exception e) {
			try {
				connection.rollback();
			} catch (SQLException e1) {
				ErrorLogger.logError(e);
			}
			throw new QueueException("Poll '" + table + "' failure.");
		} finally {
			// Runs on success and failure alike, so each fetch releases its connection.
			JdbcHelper.closeConnection(connection);
		}
		List<QueueTask> messages = null;
		if (tasks != null && !tasks.isEmpty()) {
			messages = new ArrayList<QueueTask>();
			for (QueueTaskTable t : tasks) {
				messages.add((QueueTask) t.getQueueTask());
			}
		}
		return messages;
	}

	@Override
	public Integer getQueueLimit() {
		return queueLimit;
	}

	@Override
	public void setQueueLimit(Integer queueLimit) {
		this.queueLimit = queueLimit;
	}
	
	@Override
	public boolean stopTask(String config, Long id) {
		// The task found by config is given the id, then cancelled in the scheduler and removed
		// from the TaskIndex singleton; true is returned whenever these steps complete.
		ScheduledTask task = (ScheduledTask) context.getTaskStore().getTasks().get(config);
		task.setId(id);
		TaskScheduler.getInstance().cancel(task.getId());
		TaskIndex.getInstance().remove(task.getId());
		return true;
	}

	@Override
	public boolean startTask(String config, Long id) {
		ScheduledTask task = (ScheduledTask) context.getTaskStore().getTasks().get(config);
		task.setId(id);
		// The task is scheduled with this queue passed along with it.
		TaskScheduler.getInstance().schedule(task, this);
		return true;
	}

	@Override
	public int getTaskStatus(String config, Long id) {
		ScheduledTask task = (ScheduledTask) context.getTaskStore().getTasks().get(config);
		// An unknown config gives status 0; otherwise the status is the value
		// TaskScheduler.cancel(task) returns.
		if (task == null) return 0;
		task.setId(id);
		return TaskScheduler.getInstance().cancel(task);
	}
	
    @Override
    public TaskStore getTaskStore() {
        return context.getTaskStore();
    }

	@Override
	public void removeTask(Long id) {
		// Removes the id from the context's task index, not from the database table.
		context.getTaskIndex().remove(id);
	}

	@Override
	public int getBatchSize() {
		return batchSize;
	}

	@Override
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
}
