package com.zalvitro.audioedit.fragment;

import android.app.Activity;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class AudioDeal2Fragment$10 implements StatisticsCallback {
  public AudioDeal2Fragment fragment;
  public long duration;

  public long executionId;

  private void updateProgress(long executionId,Statistics statistics,long duration) {
    // Skips statistics from other FFmpeg executions. Example: time 30000 with duration 120000
    // gives 25.
    if (executionId == statistics.getExecutionId()) {
      int progress = (int) ((double) statistics.getTime() / duration * 100.0);
      AudioDeal2Fragment.getProgressDialog(fragment).setProgress(progress);
    }
  }

  @Override
  public void apply(Statistics statistics) {
    Activity activity = fragment.getActivity();
    long executionId = this.executionId;
    long duration = this.duration;
    // Posted to the UI thread because the dialog is updated from here.
    activity.runOnUiThread(() -> updateProgress(executionId,statistics,duration));
  }

}
