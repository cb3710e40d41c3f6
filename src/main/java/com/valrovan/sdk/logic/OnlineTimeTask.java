/*
 * Counts the seconds an activity spends in the foreground on a pool thread and reports them
 * through OnlineTimeManager.TimeoutListener.uploadTime. start launches one shared task and reports
 * 1 at once, pause and resume switch counting off and on, and exit stops the task. Each full
 * interval of counted seconds is published, and on exit the partial count comes through
 * onPostExecute.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.AsyncTask;

public class OnlineTimeTask extends AsyncTask<Long, Long, Long> {

    private static OnlineTimeTask sTask = null;
    private OnlineTimeManager.TimeoutListener mListener;
    private volatile boolean mInBackground = false;
    private volatile boolean mIsLogout = false;
    private long mUploadInterval; //上传时间间隔
    private Activity mActivity;

    /**
     * 使用线程池来工作
     */
    public static void start(Activity context, long time, OnlineTimeManager.TimeoutListener listener) {
        // Only one task runs at a time; further start calls are ignored until exit clears sTask.
        if (sTask == null) {
            sTask = new OnlineTimeTask();
            sTask.mInBackground = false;
            sTask.mIsLogout = false;
            sTask.mListener = listener;
            sTask.mActivity = context;
            try {
                if (listener != null) {
                    listener.uploadTime(1L);
                }
                // THREAD_POOL_EXECUTOR keeps this endless loop from blocking the serial executor
                // that plain AsyncTask.execute uses.
                sTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void pause() {
        if (sTask != null) {
            sTask.mInBackground = true;
        }
    }

    public static void resume() {
        if (sTask != null) {
            sTask.mInBackground = false;
        }
    }

    public static void exit() {
        if (sTask != null) {
            sTask.mIsLogout = true;
        }
        // Clearing sTask right away lets a new start begin while the old loop is still ending its
        // current one-second sleep.
        sTask = null;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Long doInBackground(Long... time) {
        mUploadInterval = time[0];
        long interval = 1000;
        while (true) {
            long sum = mUploadInterval;
            long onetime = 0;
            // Seconds spent in the background sleep without counting. With time 60, uploadTime(60)
            // fires after 60 foreground seconds, however long the app was paused in between.
            while (sum > 0) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!mInBackground || mIsLogout) {
                    if (!mIsLogout) {
                        onetime++;
                        sum--;
                    } else {
                        // On exit, the seconds counted in the unfinished pass are returned for
                        // onPostExecute.
                        return onetime;
                    }
                }
            }
            publishProgress(onetime);
        }
    }

    @Override
    protected void onPostExecute(Long onlineTime) {
        if (mListener != null) {
            mListener.uploadTime(onlineTime);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (mListener != null) {
            mListener.uploadTime(values[0]);
        }
    }
    
}
