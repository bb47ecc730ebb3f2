/*
 * Reports whether permission to write external storage is held; below Android M permissions are
 * granted at install, so the check returns true without asking the context.
 */
package com.renreria.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 调试模式上报需要存储权限
 */
public class PermissionUtil {

    public static boolean checkPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
