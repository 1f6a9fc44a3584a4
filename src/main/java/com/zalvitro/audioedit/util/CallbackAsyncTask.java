/*
 * Runs a job's run() on a shared cached thread pool, then posts OnPostExecute() to the main
 * looper, optionally wrapping both in a progress dialog.
 */
package com.zalvitro.audioedit.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvitro.audioedit.widgets.DialogMaker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * run() on a background thread, then OnPostExecute() on the UI thread; with showDialog a
 * progress dialog is shown meanwhile.
 */
public abstract class CallbackAsyncTask {

    /**
     * One pool serves all tasks; a cached pool starts a new thread when none is idle, so tasks do
     * not queue behind each other.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public Context context;
    public boolean showDialog;

    public CallbackAsyncTask() {
        this(null, false);
    }

    public CallbackAsyncTask(Context context, boolean showDialog) {
        this.context = context;
        // A dialog needs a context, so without one showDialog is forced off.
        this.showDialog = showDialog && context != null;
    }

    public abstract void run();

    public abstract void OnPostExecute();

    public void execute() {
        if (showDialog) {
            DialogMaker.showProgress(context, "处理中...");
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions from run() are caught so the dismissal and OnPostExecute still
                // happen; a task tells failure apart only by state it sets itself.
                try {
                    CallbackAsyncTask.this.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal comes before OnPostExecute, which may then open a dialog of
                        // its own.
                        if (showDialog) {
                            DialogMaker.dismissDialog();
                        }
                        OnPostExecute();
                    }
                });
            }
        });
    }
}
