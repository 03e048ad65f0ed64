/*
 * Wraps the runtime permission check and request for a single permission. requestPermission first
 * asks shouldCheckSelfPermission whether the permission is currently denied and requests it only
 * then. The request code is handed to ActivityCompat, so the activity's result callback receives
 * it and can tell which request is answering.
 */
package com.bratarel.loginlib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    /**
     * The three codes are distinct so a result callback can tell the requests apart.
     */
    public static final int PERMISSION_REQUEST_CODE_CALL_PHONE = 1;
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 2;
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 3;

    public static void requestPermission(Activity context, String permission, int requestCode) {
        // If the permission is already granted, no request is made and no callback follows.
        if (!shouldCheckSelfPermission(context, permission)) {
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            // Only a debug log is written here; the request below is issued whether or not a
            // rationale should be shown.
            DebugLog.d("shouldShowRequestPermissionRationale: " + permission);
        }

        // The outcome arrives asynchronously in the activity's onRequestPermissionsResult along
        // with requestCode.
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
    }

    /**
     * 检测是否需要请求{@code permission}权限
     *
     * @param context    上下文
     * @param permission 权限名称
     * @return 是否需要请求权限
     */
    public static boolean shouldCheckSelfPermission(Activity context, String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission)
                == PackageManager.PERMISSION_DENIED;
    }
}
