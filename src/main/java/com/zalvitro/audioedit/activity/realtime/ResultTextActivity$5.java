package com.zalvitro.audioedit.activity.realtime;

import android.view.View;

public class ResultTextActivity$5 implements View.OnClickListener {
    public ResultTextActivity activity;

    ResultTextActivity$5(
            ResultTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Dismisses the activity's bottom sheet dialog if one exists; with no dialog, the click
        // does nothing.
        if (ResultTextActivity.getBottomSheetDialog(this.activity) != null) {
            ResultTextActivity.getBottomSheetDialog(this.activity).dismiss();
        }
    }
}
