/*
 * Chooses the camera for the photo page and works out how far its image must turn to match the
 * screen; setCameraDisplayOrientation applies the angle that getCameraRotation computes to the
 * preview.
 */
package com.velletix.idverification.own.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 拍照页的相机选择和方向
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

    /**
     * 后置相机的 id，没有时取第一个相机，没有相机为 -1
     */
    public static int findCameraId(Context context) {
        // Prefers the first back camera; with none it falls back to camera 0, and with no cameras
        // at all it gives -1, which callers must check before opening.
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /**
     * 预览按屏幕方向摆正
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        camera.setDisplayOrientation(getCameraRotation(activity, cameraId, camera));
    }

    /**
     * 相机画面要转过的角度，转后与屏幕方向一致(前置相机按镜像算)
     */
    public static int getCameraRotation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        // Maps the display's rotation constant to degrees; any other value counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is negated: sensor 270 with the screen at 90
            // gives (270+90)%360=0, then (360-0)%360=0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back cameras subtract the screen turn, and the added 360 keeps the result non-negative:
        // sensor 90 gives 90 at screen 0 and (90-270+360)%360=180 at screen 270.
        return (info.orientation - degrees + 360) % 360;
    }
}
