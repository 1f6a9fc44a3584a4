// Stand-in for EasyPermission (not served by any registry): asks for runtime permissions with
// ActivityCompat.requestPermissions and answers the EasyPermissionResult; with auto-open on, a
// refusal shows the alert info and offers the app's details page in the system settings.
package com.zyq.easypermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.ArrayList;
import java.util.List;

public class EasyPermission {
    private Activity context;
    private int requestCode;
    String[] perms = new String[0];
    private boolean autoOpenAppDetails;
    private PermissionAlertInfo alertInfo;
    private EasyPermissionResult result;
    boolean waitingForSettings;

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission setContext(Activity context) {
        this.context = context;
        return this;
    }

    public EasyPermission mRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        this.perms = perms;
        return this;
    }

    public EasyPermission setAutoOpenAppDetails(boolean autoOpenAppDetails) {
        this.autoOpenAppDetails = autoOpenAppDetails;
        return this;
    }

    public EasyPermission mAlertInfo(PermissionAlertInfo alertInfo) {
        this.alertInfo = alertInfo;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    public boolean hasPermission(String... permissions) {
        return missing(permissions).isEmpty();
    }

    public void requestPermission() {
        if (missing(perms).isEmpty()) {
            granted();
            return;
        }
        EasyPermissionHelper.getInstance().pending.put(requestCode, this);
        ActivityCompat.requestPermissions(context, perms, requestCode);
    }

    private List<String> missing(String[] permissions) {
        // Called without setContext (a plain check), the application's context answers.
        Context c = context != null ? context : application();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(c, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no context to check permissions with", e);
        }
    }

    void answered(Activity activity, List<String> denied) {
        if (denied.isEmpty()) {
            granted();
        } else if (autoOpenAppDetails && alertInfo != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(alertInfo.title)
                    .setMessage(alertInfo.message)
                    .setCancelable(false)
                    .setPositiveButton("去设置", (dialog, which) -> {
                        waitingForSettings = true;
                        EasyPermissionHelper.getInstance().pending.put(requestCode, this);
                        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
                    })
                    .setNegativeButton("取消", (dialog, which) -> dismissed(denied))
                    .show();
        } else {
            dismissed(denied);
        }
    }

    void backFromSettings() {
        List<String> denied = missing(perms);
        if (denied.isEmpty()) {
            granted();
        } else {
            dismissed(denied);
        }
    }

    private void granted() {
        if (result != null) {
            result.onPermissionsAccess(requestCode);
        }
    }

    private void dismissed(List<String> denied) {
        if (result != null) {
            result.onPermissionsDismiss(requestCode, denied);
        }
    }
}
