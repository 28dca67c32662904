-- The table of the "jdbc" task queue (DatabaseTaskQueue); name it in jdbc-0.table.
CREATE TABLE IF NOT EXISTS crawler_queue (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME,
    project VARCHAR(20),
    queue_name VARCHAR(255),
    queue_task LONGBLOB,
    queue_key VARCHAR(255),
    INDEX idx_project_queuekey (project, queue_key)
);
