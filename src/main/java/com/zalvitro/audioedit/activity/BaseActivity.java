package com.zalvitro.audioedit.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitro.audioedit.util.network.SealHttpAction;
import com.zalvitro.audioedit.util.network.async.AsyncTaskManager;
import com.zalvitro.audioedit.util.network.async.OnDataListener;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

/**
 * Base of the screens that talk to the server: request(code) runs doInBackground(code) off the UI
 * thread and hands its result to onSuccess, or a failure to onFailure, on the UI thread.
 */
public class BaseActivity extends AppCompatActivity implements OnDataListener {

    public SealHttpAction action;
    public AsyncTaskManager taskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = new SealHttpAction(this);
        taskManager = AsyncTaskManager.getInstance(this);
    }

    public void request(int requestCode) {
        taskManager.request(requestCode, this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissDialog();
    }
}
