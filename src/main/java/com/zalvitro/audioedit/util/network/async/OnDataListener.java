package com.zalvitro.audioedit.util.network.async;

import com.zalvitro.audioedit.util.network.http.HttpException;

/**
 * Work handed to AsyncTaskManager: doInBackground runs off the UI thread, its result goes to
 * onSuccess (or the failure to onFailure) on the UI thread.
 */
public interface OnDataListener {

    Object doInBackground(int requestCode, String id) throws HttpException;

    void onSuccess(int requestCode, Object result);

    void onFailure(int requestCode, int state, Object result);
}
