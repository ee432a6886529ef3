package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void executeAsynchronous(Runnable _runnable) {
        EXECUTOR.execute(_runnable);
    }

    @SafeVarargs
    public static <Result> void executeAsyncTask(AsyncTask<Void, ?, Result> _task, Void... _params) {
        _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _params);
    }
}
