package com.velletix.ocrcamera.view;

import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Orientation and size helpers for the card camera preview.
 */
public class CameraUtils {

    /**
     * @param displayRotation {@link Surface#ROTATION_0} … {@link Surface#ROTATION_270}
     * @return true when the display stands upright (0 or 180), so the surface's width and height
     * are swapped against the camera's landscape sizes
     */
    public static boolean shouldExchange(int displayRotation) {
        return displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
    }

    /**
     * @return the display rotation in degrees
     */
    public static int getDegrees(int displayRotation) {
        switch (displayRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * @return the size whose aspect is nearest to width:height, and of those the nearest in area
     */
    public static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        float ratio = (float) width / height;
        float bestAspect = 0;
        int bestArea = 0;
        for (Camera.Size size : sizes) {
            float aspect = Math.abs((float) size.width / size.height - ratio);
            int area = Math.abs(size.width * size.height - width * height);
            if (best == null || aspect < bestAspect - 0.01f || (aspect <= bestAspect + 0.01f && area < bestArea)) {
                best = size;
                bestAspect = aspect;
                bestArea = area;
            }
        }
        return best;
    }

    /**
     * @return the degrees for {@link Camera#setDisplayOrientation(int)}: the front camera's
     * picture is mirrored, so it turns the other way
     */
    public static int getDisplayOrientation(Camera.CameraInfo info, int degrees) {
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * @return the clockwise degrees that turn the raw preview data upright
     */
    public static int getPreviewOrientation(Camera.CameraInfo info, int degrees) {
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
