/*
 * Reports the end of an FFmpeg run on the activity's UI thread by turning the return code into
 * feedback: success opens ResultAudioActivity with the stored audio path, cancellation shows a
 * short toast, and any other code shows a longer failure toast.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.zalvitro.audioedit.widgets.DialogMaker;

public class ExecutionResultHandler implements ExecuteCallback {

    public Activity activity;
    public String audioPath;

    public ExecutionResultHandler(Activity activity, String audioPath) {
        this.activity = activity;
        this.audioPath = audioPath;
    }

    @Override
    public void apply(final long executionId, final int returnCode) {
        // 在主线程中处理 UI 更新
        activity.runOnUiThread(() -> {
            showResult(returnCode,audioPath);
        });
    }

    /**
     * The audio path is handed on under the extra key audioFilePath, and every code other than
     * success or cancel is treated as a failure.
     */
    private void showResult(int returnCode, String audioPath) {
        // The progress dialog is dismissed in every case.
        DialogMaker.dismissDialog();
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            Intent intent = new Intent(activity, ResultAudioActivity.class);
            intent.putExtra("audioFilePath", audioPath);
            activity.startActivity(intent);
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            Toast.makeText(activity, "取消处理", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "音频处理失败", Toast.LENGTH_LONG).show();
        }
    }
}
