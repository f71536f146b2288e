/*
 * Checks and requests the runtime permissions that ID-card photo capture needs. checkPermission is
 * true only when every listed permission is granted, so an empty array counts as granted.
 * requestPermission asks for all the permissions at once under a single request code.
 */
package com.velletix.idverification.ocr.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 身份证拍照需要的权限：相机和保存照片
 */
public class PermissionUtils {

    /**
     * The same code is used for every request, so onRequestPermissionsResult has to match this
     * value to recognise these results.
     */
    private static final int REQUEST_CODE = 0x10;

    /** Android 13 起不再授予 WRITE_EXTERNAL_STORAGE，只要相机权限 */
    public static final String[] needPermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.CAMERA};

    /**
     * 是否已获得全部权限
     */
    public static boolean checkPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，结果回到 activity 的 onRequestPermissionsResult
     */
    public static void requestPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
