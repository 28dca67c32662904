/*
 * Starts worker threads that each add one to a shared counter in ObjectCache using an optimistic
 * version check, then waits for them and prints the total. Each worker reads the entry's version
 * and value, writes value plus one, and retries after a pause if putIfVersion refuses. The main
 * thread polls the shared pendingThreads count until every worker has decremented it, then reads
 * the final count.
 */
package app.crawler;

public class CounterDemo {
    private static String COUNTER_KEY = "TEST";
    /**
     * Count of workers still running. It is volatile so the polling loop in runCounterDemo sees
     * each decrement made on worker threads.
     */
    private static volatile int pendingThreads = 10;
    public static void runCounterDemo(String[] args) {
        System.out.println(pendingThreads);
        for (int i = 0; i < pendingThreads; i++) {
            Thread thread = new Thread(new IncrementWorker(i));
            thread.start();
        }
        // Polls every 1.5 s instead of joining threads. The final read happens only after the
        // count reaches zero.
        while (pendingThreads != 0) {
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        CacheKey cacheStore = ObjectCache.getInstance();
        System.out.println("count:" + cacheStore.get(COUNTER_KEY));
    }

    /**
     * Wrap the version counter increment operation
     *
     */
    static class IncrementWorker implements Runnable {
        private int index;
        public IncrementWorker(int i) {
            index = i;
        }

        @Override
        public void run() {
            // Starts true, so a pass that takes the plain put branch ends the loop at once.
            boolean isOK = true;
            CacheKey cacheStore = ObjectCache.getInstance();
            int retryCount = 0;

            do {
                // The 1.5 s pause comes only before a retry, never before the first attempt.
                if (retryCount > 0) {
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    System.out.println("并发重试次数：" + retryCount);
                }

                // The version is read before the value, and the 100 ms sleep lets other workers
                // write in between. That makes putIfVersion fail and retry.
                VersionedValue value = cacheStore.getVersioned(COUNTER_KEY);

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                Integer oldValue = (Integer) cacheStore.get(COUNTER_KEY);

                // A missing counter counts as 0, so the first write stores 1.
                if (oldValue == null) {
                    oldValue = 0;
                }

                Integer newValue = oldValue;
                newValue += 1;

                // With no versioned entry the value is written unconditionally. Otherwise
                // putIfVersion returns false when the entry changed since value was read, and that
                // repeats the loop.
                if (value == null) {
                    cacheStore.put(COUNTER_KEY, newValue);
                } else {
                    isOK = cacheStore.putIfVersion(COUNTER_KEY, value, newValue);
                }

                retryCount++;
            } while (!isOK);

            if (!isOK) {
                System.out.println("并发异常，重试次数：" + retryCount);
            }

            System.out.println(index + "完成");
            // The decrement runs under the class lock because -- on a volatile int is not atomic.
            // Without the lock, a lost decrement would keep the main loop waiting forever.
            synchronized (CounterDemo.class) {
                pendingThreads--;
            }
        }
    }
}
