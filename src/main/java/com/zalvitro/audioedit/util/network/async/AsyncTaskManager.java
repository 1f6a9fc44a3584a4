/*
 * Runs a listener's doInBackground on a shared cached thread pool and posts the outcome to the
 * main looper. onSuccess and onFailure therefore run on the UI thread, in the order the background
 * work finishes rather than the order of the requests.
 */
package com.zalvitro.audioedit.util.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvitro.audioedit.util.network.http.HttpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a thread pool and reports back on the UI thread.
 */
public class AsyncTaskManager {

    /** state passed to onFailure: the request failed (HttpException). */
    public static final int HTTP_ERROR_CODE = -1;
    /** state passed to onFailure: doInBackground threw anything else. */
    public static final int REQUEST_ERROR_CODE = -2;

    public static AsyncTaskManager instance;

    public Context context;
    public ExecutorService executor = Executors.newCachedThreadPool();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncTaskManager(Context context) {
        this.context = context;
    }

    public static synchronized AsyncTaskManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the process-wide instance does not hold on
            // to the first activity that asked for it.
            instance = new AsyncTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    public void request(final int requestCode, final OnDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id argument is always null on this path.
                    final Object result = listener.doInBackground(requestCode, null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(requestCode, result);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any Exception is caught here. An HttpException gives state -1, and anything
                    // else, a runtime error included, gives -2; the exception itself is passed to
                    // onFailure as the result.
                    final int state = e instanceof HttpException ? HTTP_ERROR_CODE : REQUEST_ERROR_CODE;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(requestCode, state, e);
                        }
                    });
                }
            }
        });
    }
}
