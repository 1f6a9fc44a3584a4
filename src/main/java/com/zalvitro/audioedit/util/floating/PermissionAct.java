/*
 * Requests RECORD_AUDIO through EasyPermission and then finishes, with no screen of its own. When
 * it is destroyed it writes the real grant state into PermissionWindow's static flags, which the
 * timer in PermissionWindow polls to decide when to remove its banner.
 */
package com.zalvitro.audioedit.util.floating;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvitro.audioedit.R;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.List;

public class PermissionAct extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyPermission easyPermission = EasyPermission.build();
        easyPermission.setContext(this);
        // Must match the 120 checked in onPermissionsAccess; any other code would leave the
        // activity open after a grant.
        easyPermission.mRequestCode(120);
        easyPermission.mPerms(Manifest.permission.RECORD_AUDIO);
        easyPermission.mAlertInfo(new PermissionAlertInfo(getString(R.string.permission_tips), getString(R.string.recognition_permission_desc)));
        easyPermission.mResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                if (requestCode == 120) {
                    PermissionAct.this.finish();
                }
            }
            @Override
            public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissionList) {
                // A denial still finishes the activity, so onDestroy records the result.
                super.onPermissionsDismiss(requestCode, deniedPermissionList);
                Toast.makeText(PermissionAct.this, "请允许授权，否则语音转写功能无法正常使用", Toast.LENGTH_LONG).show();
                PermissionAct.this.finish();
            }
        });
        easyPermission.requestPermission();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the library can deliver results coming back from the settings screen to the
        // callbacks above.
        EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the helper; without it the EasyPermissionResult callbacks would not fire.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads the actual permission state instead of relying on which callback ran, so leaving
        // by any path sets exactly one of the two flags.
        PermissionWindow.permissionGranted = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        PermissionWindow.permissionDenied = !PermissionWindow.permissionGranted;
    }
}
