/*
 * Shares one thread pool, created when the class loads, for background Runnables through
 * getInstance.
 */
package com.nortetra.anydeskandroid;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance = new TaskExecutor();
    private ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(20);
    /**
     * Two core threads take tasks first, then the queue of 20 fills, and only then are a third and
     * fourth thread started. With all four busy and 20 queued, a further task is rejected with
     * RejectedExecutionException.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, workQueue);

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
