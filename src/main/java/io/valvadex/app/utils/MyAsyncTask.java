/*
 * Adds asyncExecute: on Honeycomb and later the task runs on the shared thread pool, so several
 * tasks can run at once, and older releases use plain execute.
 */
package io.valvadex.app.utils;

import android.os.AsyncTask;
import android.os.Build;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public AsyncTask<Params, Progress, Result> asyncExecute(Params... params) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? executeOnExecutor(THREAD_POOL_EXECUTOR, params)
                : execute(params);
    }
}
