package com.zalvitro.audioedit.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a view clear of a translucent status bar.
 */
public class StatusBarUtil {

    /** Moves the view down by the status bar height. */
    public static void fitStatusBar(Activity activity, View view) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin += height;
            view.setLayoutParams(params);
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
