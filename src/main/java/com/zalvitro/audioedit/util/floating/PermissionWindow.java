/*
 * Shows overlay prompts asking for the record permission on top of the floating window. It is a
 * singleton: the first getInstance call keeps its activity and window until removeOverlay clears
 * instance. showPermissionWindow adds a dimmed, centred dialog. Tapping record hides the floating
 * window, starts PermissionAct, removes the dialog while keeping the instance, and shows a top
 * banner. A timer polls the static flags every second. On grant it removes the banner, then on the
 * window's main handler shows the floating window again and calls checkPermissionAndStart. On
 * denial it only removes the banner. Close removes the dialog and resets the singleton and flags.
 */
package com.zalvitro.audioedit.util.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvitro.audioedit.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音权限检查
 */
public class PermissionWindow {

    public final Activity activity;
    public final WindowManager windowManager;
    /**
     * Filled once in the constructor and used to size both overlays.
     */
    public final DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Written by PermissionAct.onDestroy and reset to false by removeOverlay, so each prompt
     * starts with neither set.
     */
    public static boolean permissionGranted;
    public static boolean permissionDenied;

    public static volatile com.zalvitro.audioedit.util.floating.PermissionWindow instance;

    public com.zalvitro.audioedit.util.floating.RecognitionFloatingWindow floatingWindow;

    public PermissionWindow(Activity activity, com.zalvitro.audioedit.util.floating.RecognitionFloatingWindow floatingWindow) {
        this.activity = activity;
        this.floatingWindow = floatingWindow;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Double-checked on the volatile instance; later calls ignore their arguments and return the
     * existing object.
     */
    public static com.zalvitro.audioedit.util.floating.PermissionWindow getInstance(Activity activity, com.zalvitro.audioedit.util.floating.RecognitionFloatingWindow floatingWindow) {
        if (com.zalvitro.audioedit.util.floating.PermissionWindow.instance == null) {
            synchronized (com.zalvitro.audioedit.util.floating.PermissionWindow.class) {
                if (com.zalvitro.audioedit.util.floating.PermissionWindow.instance == null)
                    com.zalvitro.audioedit.util.floating.PermissionWindow.instance = new com.zalvitro.audioedit.util.floating.PermissionWindow(activity, floatingWindow);
            }
        }
        return instance;
    }

    public void showPermissionWindow() {
        if (windowManager == null) return;

        @SuppressLint("InflateParams") final View floatingView = LayoutInflater.from(activity).inflate(R.layout.floating_permission, null);

        // 设置LayoutParam。
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // Dims everything behind the dialog by dimAmount 0.4.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from O onwards; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 85% of the screen width, for example 1080 px gives 918 px.
        params.width = (int) (metrics.widthPixels * 0.85);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.4f;
        windowManager.addView(floatingView, params);

        //关闭
        ImageView imageView = floatingView.findViewById(R.id.iv_close);
        imageView.setOnClickListener(view -> onCloseClicked(floatingView, view));

        // 进入开启录音权限设置
        LinearLayout linearLayout = floatingView.findViewById(R.id.ll_record);
        linearLayout.setOnClickListener(v -> onRecordClicked(floatingView, v));
    }

    private void onRecordClicked(View floatingView, View v) {
        if (floatingWindow != null) floatingWindow.toggleFloatingView();
        Intent intent = new Intent(activity, PermissionAct.class);
        activity.startActivity(intent);
        // Passes true so the instance and flags survive for the banner shown next.
        dismiss(true, floatingView);
        showPermissionAlert();
    }

    private void onCloseClicked(View floatingView, View v) {
        dismiss(false, floatingView);
    }

    /**
     * Also clears instance and both flags, so the next getInstance builds a new window and the
     * timer starts from a clean state.
     */
    public final void removeOverlay(View floatingView) {
        try {
            if (windowManager == null) return;
            if (floatingView != null)
                windowManager.removeView(floatingView);
            instance = null;
            permissionGranted = false;
            permissionDenied = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With readyToAskPermission false, removeOverlay always receives null here, because
     * floatingView is nulled after removal. It then only resets state and does not remove the same
     * view twice.
     */
    public final void dismiss(boolean readyToAskPermission, View floatingView) {
        try {
            if (windowManager == null) return;
            if (floatingView != null) {
                this.windowManager.removeView(floatingView);
                floatingView = null;
            }
            if (!readyToAskPermission) {
                removeOverlay(floatingView);
                instance = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 引导打开权限后需要等一会儿，让用户返回，所以要用到计时器检查
    public void showPermissionAlert() {
        if (windowManager == null) return;

        @SuppressLint("InflateParams") final View alertView = LayoutInflater.from(activity).inflate(R.layout.floating_permission_alert, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the banner pass through while the
        // user handles the permission request.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 95% of the screen width, pinned to the top centre.
        params.width = (int) (metrics.widthPixels * 0.95);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(alertView, params);

        // TimerTask runs on the timer's own thread, which is why window work is posted to
        // mainHandler.
        final Timer timer = new Timer();
        // First check after one second, then every second until a flag is set and the timer is
        // cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (permissionGranted) {
                    // removeOverlay also resets both flags, so the timer must be cancelled in the
                    // same step or it would keep polling false values.
                    dismissView(PermissionWindow.this, alertView);
                    timer.cancel();
                    // Skips the refresh when there is no floating window or it has no handler.
                    if (getFloatingWindow(PermissionWindow.this) != null && getFloatingWindow(PermissionWindow.this).mainHandler != null) {
                        getFloatingWindow(PermissionWindow.this).mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshFloatingWindow();
                            }
                        });
                    }
                } else if (permissionDenied) {
                    dismissView(PermissionWindow.this, alertView);
                    timer.cancel();
                }
            }

            private void refreshFloatingWindow() {
                getFloatingWindow(PermissionWindow.this).toggleFloatingView();
                getFloatingWindow(PermissionWindow.this).checkPermissionAndStart();
            }
        }, 1000, 1000);
    }

    /**
     * Gives the anonymous TimerTask access to the outer instance's floatingWindow.
     */
    public static com.zalvitro.audioedit.util.floating.RecognitionFloatingWindow getFloatingWindow(PermissionWindow permissionWindow) {
        return permissionWindow.floatingWindow;
    }

    /**
     * Removes the given view through removeOverlay, which also clears the singleton and flags.
     */
    public static void dismissView(PermissionWindow permissionWindow, View view) {
        permissionWindow.removeOverlay(view);
    }

}
