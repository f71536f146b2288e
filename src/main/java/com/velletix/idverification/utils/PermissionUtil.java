/*
 * Tests camera access by opening the default camera and writing its parameters back; any
 * exception, as when permission is missing or the camera is busy, counts as unusable.
 */
package com.velletix.idverification.utils;

import android.hardware.Camera;

/**
 * 相机权限检查
 */
public class PermissionUtil {

    /**
     * 能打开相机并设置参数才算可用；没有权限或相机被占用时打开会失败
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera camera = null;
        try {
            // Camera.open returns null on a device without a back camera, and the exception that
            // follows on getParameters is caught, so the result is false.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }
        // Released on both paths so the probe doesn't keep the camera from the capture page.
        if (camera != null) {
            camera.release();
        }
        return canUse;
    }
}
