package com.zalvitro.audioedit.fragment;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class AudioDeal1Fragment$10 implements StatisticsCallback
{

    public AudioDeal1Fragment fragment;
    public long executionId;
    public long duration;

    private void updateProgress(long executionId, Statistics newStatistics, long duration) {
        if (executionId == newStatistics.getExecutionId()) {

            int i = (int) ((double) newStatistics.getTime() / duration * 100.0);
           AudioDeal1Fragment.getProgressDialog(fragment).setProgress(i);

        }
    }

    @Override
    public void apply(Statistics newStatistics) {
        fragment.getActivity().runOnUiThread(() -> updateProgress(executionId, newStatistics, duration));
    }
}
