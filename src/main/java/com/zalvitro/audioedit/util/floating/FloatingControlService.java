/*
 * Hosts the floating recognition window in a service. launch binds to the service and starts it
 * (as a foreground service on O and later), and the static running flag blocks a second launch.
 * onStartCommand posts a notification on the "floating" channel when a foreground start was
 * requested. It then shows the window if an activity is already known and overlay permission is
 * granted. Because activity is only set by showFloating, the first start usually shows nothing
 * until a bound client calls showFloating. stopFloating reverses all of this and clears the shared
 * static state, including HomeNewFragment.floatingService.
 */
package com.zalvitro.audioedit.util.floating;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.activity.NewMainActivity;
import com.zalvitro.audioedit.fragment.HomeNewFragment;

/**
 * 悬浮窗控制类
 */

public class FloatingControlService extends Service {
    public RecognitionFloatingWindow floatingWindow;
    /**
     * True while a window created by showFloating is up; it blocks a second window.
     */
    public boolean floatingShown = false;

    public NotificationManager notificationManager;

    /**
     * Static and volatile so launch, called from the UI, sees the value that stopFloating resets.
     */
    public static volatile boolean running = false;
    public Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatingChannel();
    }

    /**
     * Set by launch on O and later, so onStartCommand knows it must call startForeground after
     * startForegroundService.
     */
    public static boolean foregroundRequested = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (foregroundRequested) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "floating");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentText("实时录音转文字大师悬浮窗正在运行");
            builder.setContentTitle(this.getString(R.string.app_name) + "");
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // FLAG_IMMUTABLE is needed for PendingIntents on newer Android versions; tapping the
            // notification opens NewMainActivity.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, NewMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Notification notification = builder.build();

            startForeground(1, notification);
        }

        if (activity != null && Settings.canDrawOverlays(activity)) {
            if (!floatingShown) {

                showFloating(activity);
            }

        }

        // If the system kills the service it is not recreated; a new start must go through launch.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a binder holding this instance, which gives the client direct calls
        // such as showFloating.
        return new MyBinder(this);
    }

    public static class MyBinder extends Binder {
        public final FloatingControlService service;

        public MyBinder(FloatingControlService service) {
            this.service = service;
        }

        public FloatingControlService getService() {
            return service;
        }
    }

    public final void createFloatingChannel() {
        // Notification channels exist only from O, so older versions skip this step.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return;
        String channelId = "floating";
        String channelName = "";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.createNotificationChannel(channel);
    }

    @Override
    public boolean stopService(Intent name) {
        floatingShown = false;
        return super.stopService(name);
    }

    /**
     * windowClosed is true when the window has already removed itself, so only the reference is
     * dropped.
     */
    public void stopFloating(boolean windowClosed) {
        if (floatingWindow != null) {
            if (!windowClosed) {
                floatingWindow.dismiss();
            }
            floatingWindow = null;
        }
        try {

            if (foregroundRequested) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(STOP_FOREGROUND_REMOVE);
                } else {
                    stopForeground(true);
                }
            }
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the flags and the fragment's reference are cleared even if stopping
            // the service throws, which lets launch run again.
            floatingShown = false;
            running = false;
            HomeNewFragment.floatingService = null;
        }
    }

    /**
     * A null activity does nothing; a second call while shown only shows a toast.
     */
    public void showFloating(final Activity activity) {
        if (activity == null) {
            return;
        }

        if (floatingShown) {
            Toast.makeText(activity, "已经开启了一个悬浮窗了", Toast.LENGTH_SHORT).show();
        } else {
            this.activity = activity;
            // Uses the shared RecognitionFloatingWindow instance for this activity and service.
            floatingWindow = RecognitionFloatingWindow.getInstance(activity, this);
            floatingWindow.showRecognitionView();
            floatingShown = true;
        }
    }

    public static void launch(final Activity activity, ServiceConnection connection) {
        // Checks the fragment's bound service first, so an open window blocks a new launch even
        // when running has not yet been reset.
        if (HomeNewFragment.floatingService != null && HomeNewFragment.floatingService.floatingShown) {
            Toast.makeText(activity, "已经开启了一个悬浮窗了", Toast.LENGTH_SHORT).show();
            return;
        }
        if (running) return;

        try {
            Intent intent2 = new Intent(activity, FloatingControlService.class);
            // BIND_AUTO_CREATE creates the service if needed; running is set straight after so
            // repeated taps return early at the check above.
            activity.bindService(intent2, connection, Context.BIND_AUTO_CREATE);
            running = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                foregroundRequested = true;
                activity.startForegroundService(intent2);
            } else {
                activity.startService(intent2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true after stopping the service when no window is shown, and false, doing nothing,
     * while a window is up.
     */
    public boolean dismissIfIdle() {
        if (!floatingShown) {
            stopFloating(false);
            return true;
        } else {
            return false;
        }
    }
}
