package com.zalvitro.audioedit.fragment;

import android.app.Activity;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

/**
 * Progress callback for one FFmpeg execution. convertId and totalDuration must be set before it
 * starts.
 */
public class AudioDeal3Fragment$7 implements StatisticsCallback {
    public long convertId;
    public AudioDeal3Fragment fragment;
    public long totalDuration;

    @Override
    public void apply(Statistics statistics) {
        Activity activity = this.fragment.getActivity();
        long convertId = this.convertId;
        long totalDuration = this.totalDuration;
        activity.runOnUiThread(() -> updateProgress(convertId, statistics, totalDuration));
    }

    private void updateProgress(long convertId, Statistics statistics, long totalDuration) {
        int progress;
        // Statistics from other executions are ignored, so a parallel job cannot move this dialog.
        if (convertId == statistics.getExecutionId()) {
            // The time and totalDuration must be in the same unit. For example, 30000 of 120000
            // gives 25.
            progress = (int) ((((double) statistics.getTime()) / ((double) totalDuration)) * 100.0d);
            AudioDeal3Fragment.getProgressDialog(this.fragment).setProgress(progress);
        }
    }
}
