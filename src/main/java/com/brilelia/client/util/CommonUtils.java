package com.brilelia.client.util;

import android.os.AsyncTask;

public class CommonUtils {

    /**
     * Runs the task on AsyncTask's thread pool, so tasks run side by side instead of one after another.
     */
    @SafeVarargs
    public static <Params> void executeAsyncTask(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
