// Stand-in for the hybrid-app host's thread pool: tasks run off the main thread on one
// background executor; awaitIdle lets the host (and tests) wait until queued tasks are done.
package io.dcloud.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadPool {

    private static final ThreadPool sInstance = new ThreadPool();

    private final Object mLock = new Object();
    private int mPending = 0;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "host-thread-pool");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPool() {
    }

    public static ThreadPool self() {
        return sInstance;
    }

    public void addThreadTask(final Runnable task) {
        synchronized (mLock) {
            mPending++;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    synchronized (mLock) {
                        mPending--;
                        mLock.notifyAll();
                    }
                }
            }
        });
    }

    /**
     * For the host: blocks until every queued task (including tasks queued by tasks) has finished,
     * or 30 s have passed. Returns false on the time-out. Must not be called from a pool task.
     */
    public boolean awaitIdle() {
        long end = System.currentTimeMillis() + 30000;
        synchronized (mLock) {
            while (mPending > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }
}
