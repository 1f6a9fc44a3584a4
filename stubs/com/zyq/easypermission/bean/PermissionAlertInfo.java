// Stand-in for EasyPermission's PermissionAlertInfo (not served by any registry): title and text of the permission explanation.
package com.zyq.easypermission.bean;

public class PermissionAlertInfo {
    public final String title;
    public final String message;

    public PermissionAlertInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
