/*
 * Turns FFmpeg statistics into a percentage in DialogMaker's progress message, measured against
 * the input duration given at construction.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.app.Activity;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.zalvitro.audioedit.widgets.DialogMaker;

public class StatisticsProgressCallback implements StatisticsCallback {
    public Activity activity;
    public long executionId;
    public long durationMs;

    public StatisticsProgressCallback(Activity activity, long executionId, long durationMs) {
        this.activity = activity;
        this.executionId = executionId;
        this.durationMs = durationMs;
    }

    @Override
    public void apply(Statistics statistics) {
        // 在主线程中处理 UI 更新
        activity.runOnUiThread(() -> updateProgress(executionId, statistics, durationMs));
    }

    private void updateProgress(long executionId, Statistics statistics, long durationMs) {
        // Statistics from other executions are ignored. A getTime of 45000 against a durationMs of
        // 180000 gives 0.25, which truncates to 25%.
        if (executionId == statistics.getExecutionId()) {
            double progress = statistics.getTime() / (double) durationMs;
            int percentage = (int) (progress * 100);
            DialogMaker.updateMessage("转换中.." + percentage + "%");
        }
    }
}
