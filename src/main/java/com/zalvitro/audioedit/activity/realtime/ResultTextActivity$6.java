package com.zalvitro.audioedit.activity.realtime;

import android.view.View;

public class ResultTextActivity$6 implements View.OnClickListener {
    public ResultTextActivity activity;

    ResultTextActivity$6(
            ResultTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Dismisses the bottom sheet dialog when present; with a null dialog, the click has no
        // effect.
        if (ResultTextActivity.getBottomSheetDialog(this.activity) != null) {
            ResultTextActivity.getBottomSheetDialog(this.activity).dismiss();
        }
    }
}
