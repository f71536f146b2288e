package com.velletix.camera.view;

import android.content.Context;
import android.graphics.Rect;

import com.velletix.ocrcamera.view.FaceOverlay;

/**
 * The face preview's overlay that outlines the detected face: the card preview's
 * {@link FaceOverlay} under the names the face preview calls.
 */
public class FaceOverlayView extends FaceOverlay {

    protected boolean showFaceRect;
    private volatile AnimateRect faceRect;

    public FaceOverlayView(Context context) {
        super(context);
    }

    public void setShowFaces(boolean showFaces) {
        showFaceRect = showFaces;
        setVisible(showFaces);
    }

    public void setFaceRect(AnimateRect rect) {
        faceRect = rect;
        setRect(rect == null ? null : com.velletix.ocrcamera.view.AnimateRect.fromScaled(
                new float[]{rect.left, rect.top, rect.width(), rect.height()}, 1f));
    }

    /**
     * @return the face rectangle in view pixels, rounded, or null when none is set
     */
    public Rect getFaceRect() {
        AnimateRect rect = faceRect;
        if (rect == null) {
            return null;
        }
        Rect result = new Rect();
        rect.round(result);
        return result;
    }

    public void invalidateFaces() {
        refresh();
    }
}
