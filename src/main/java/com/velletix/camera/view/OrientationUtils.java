package com.velletix.camera.view;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import com.velletix.ocrcamera.view.CameraUtils;

import java.util.List;

/**
 * The face preview's rotation and size helpers: the card preview's {@link CameraUtils} under the
 * names the face preview calls.
 */
public class OrientationUtils extends CameraUtils {

    public static Size findBestSize(List<Size> sizes, int width, int height) {
        return chooseSize(sizes, width, height);
    }

    public static int getImageOrientation(Camera.CameraInfo info, int degrees) {
        return getPreviewOrientation(info, degrees);
    }
}
