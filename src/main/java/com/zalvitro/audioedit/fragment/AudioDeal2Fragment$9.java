package com.zalvitro.audioedit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;

public class AudioDeal2Fragment$9 implements ExecuteCallback {

  public AudioDeal2Fragment fragment;
  public String audioFilePath;

  /**
   * The progress dialog is dismissed in every case. 0 opens the result, 255 is reported as
   * cancelled, and anything else as failure.
   */
  private void handleResult(int returnCode,String audioFilePath) {
    AudioDeal2Fragment.getProgressDialog(fragment).dismiss();
    if (returnCode == 0) {
      Intent intent = new Intent(fragment.getActivity(), ResultAudioActivity.class);
      intent.putExtra("audioFilePath", audioFilePath);
      fragment.startActivity(intent);
    } else if (returnCode == 255) {
      Toast.makeText(fragment.getActivity(), "取消处理", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(fragment.getActivity(), "音频处理失败", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void apply(final long executionId,final int returnCode) {
    Activity activity = fragment.getActivity();
    String audioFilePath = this.audioFilePath;
    // The path is captured before posting so the UI-thread task uses this run's value.
    activity.runOnUiThread(() -> handleResult(returnCode,audioFilePath));
  }

}
