package app.crawler;

import java.util.function.Supplier;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * A pool of download workers (FileDownloadTask or FileRetryTask): each file-save plugin run
 * borrows one to report its progress through, and gives it back after. At most size workers are
 * out at once; a borrow waits for a free one.
 */
public class WorkerPool {

    private final GenericObjectPool<FileDownloadStatusHandler> pool;

    public WorkerPool(final Supplier<? extends FileDownloadStatusHandler> maker, int size) {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMaxTotal(size);
        config.setMaxIdle(size);
        config.setJmxEnabled(false);
        pool = new GenericObjectPool<FileDownloadStatusHandler>(new BasePooledObjectFactory<FileDownloadStatusHandler>() {

            @Override
            public FileDownloadStatusHandler create() {
                return maker.get();
            }

            @Override
            public PooledObject<FileDownloadStatusHandler> wrap(FileDownloadStatusHandler worker) {
                return new DefaultPooledObject<FileDownloadStatusHandler>(worker);
            }

            /** A worker given back lets its download go. */
            @Override
            public void passivateObject(PooledObject<FileDownloadStatusHandler> p) {
                p.getObject().detach();
            }
        }, config);
    }

    /** A free worker; waits while all are out. */
    public FileDownloadStatusHandler borrowTask() {
        try {
            return pool.borrowObject();
        } catch (Exception e) {
            throw new CrawlerException("No download worker: " + e.getMessage());
        }
    }

    public void returnTask(FileDownloadStatusHandler task) {
        pool.returnObject(task);
    }
}
