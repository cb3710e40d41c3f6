/*
 * AsyncTask base that keeps the Context given at construction for subclasses such as
 * OkHttpAsyncTask; its doInBackground returns null unless it is overridden.
 */
package com.valrovan.sdk.common;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask bound to a Context.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Context context;

    public BaseAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
