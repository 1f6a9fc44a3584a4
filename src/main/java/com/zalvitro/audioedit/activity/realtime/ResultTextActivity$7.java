package com.zalvitro.audioedit.activity.realtime;

import android.view.View;

public class ResultTextActivity$7 implements View.OnClickListener {
    public ResultTextActivity activity;

    ResultTextActivity$7(
            ResultTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Dismisses the activity's bottom sheet dialog if set; otherwise this click is simply
        // ignored.
        if (ResultTextActivity.getBottomSheetDialog(this.activity) != null) {
            ResultTextActivity.getBottomSheetDialog(this.activity).dismiss();
        }
    }
}
