/*
 * Sets the result ScrollView's height to the EditText's current height and re-lays it out;
 * activity must be assigned before run.
 */
package com.zalvitro.audioedit.activity.realtime;

public class ResultScrollSizer implements Runnable {
    public RealtimeMergeActivity activity;

    @Override
    public void run() {
        int height = RealtimeMergeActivity.getResultEdit(activity).getHeight();
        RealtimeMergeActivity.getResultScrollView(activity).getLayoutParams().height = height;
        RealtimeMergeActivity.getResultScrollView(activity).requestLayout();
    }
}
