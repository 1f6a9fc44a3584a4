package com.zalvitro.audioedit.activity.realtime;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ResultTextActivity$8 extends BottomSheetBehavior.BottomSheetCallback {
    public ResultTextActivity activity;

    ResultTextActivity$8(
            ResultTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Only STATE_HIDDEN is handled. It dismisses the dialog, then passes STATE_COLLAPSED to
        // the behavior. Both dialog and behavior must be non-null here because neither is checked.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            ResultTextActivity.getBottomSheetDialog(this.activity).dismiss();
            ResultTextActivity.getBottomSheetBehavior(this.activity).setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }
}
