package com.zalvitro.audioedit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;

/**
 * FFmpeg completion callback. The fragment and destinationFile must be set before execution
 * starts.
 */
public class AudioDeal3Fragment$6 implements ExecuteCallback {
    public AudioDeal3Fragment fragment;
    public String destinationFile;

    @Override
    public void apply(long executionId, int returnCode) {
        Activity activity = this.fragment.getActivity();
        String destinationFile = this.destinationFile;
        // This callback may arrive off the main thread, so the dialog and toasts are handled on
        // the UI thread.
        activity.runOnUiThread(() -> showResult(returnCode, destinationFile));
    }

    private void showResult(int returnCode, String destinationFile) {
        AudioDeal3Fragment.getProgressDialog(this.fragment).dismiss();
        if (returnCode == 0) {
            Intent intent = new Intent(this.fragment.getActivity(), ResultAudioActivity.class);
            intent.putExtra("audioFilePath", destinationFile);
            this.fragment.startActivity(intent);
        } else if (returnCode == 255) {
            Toast.makeText(this.fragment.getActivity(), "取消处理", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.fragment.getActivity(), "音频处理失败", Toast.LENGTH_LONG).show();
        }
    }
}
