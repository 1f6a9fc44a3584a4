// Stand-in for EasyPermission's EasyPermissionHelper (not served by any registry): hands the
// activity's permission and settings answers to the request that waits under that request code.
package com.zyq.easypermission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyPermissionHelper {
    private static final EasyPermissionHelper INSTANCE = new EasyPermissionHelper();
    final Map<Integer, EasyPermission> pending = new HashMap<>();

    public static EasyPermissionHelper getInstance() {
        return INSTANCE;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        EasyPermission request = pending.get(requestCode);
        if (request == null || request.waitingForSettings) {
            return;
        }
        pending.remove(requestCode);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length == 0) { // the request was interrupted: nothing was granted
            denied.addAll(Arrays.asList(request.perms));
        }
        request.answered(activity, denied);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EasyPermission request = pending.get(requestCode);
        if (request != null && request.waitingForSettings) {
            pending.remove(requestCode);
            request.backFromSettings();
        }
    }
}
