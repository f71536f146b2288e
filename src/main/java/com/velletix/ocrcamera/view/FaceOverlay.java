/*
 * Draws a green, 4-pixel stroked outline of the rectangle it is given, and only while it is marked
 * visible. Each setter stores its value and posts an invalidate, so onDraw always runs on the UI
 * thread, even when the rectangle comes from another thread. release clears the rectangle at once
 * and posts its own removal from the parent to the UI thread.
 */
package com.velletix.ocrcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawn over the camera preview: the outline of the detected area.
 */
public class FaceOverlay extends View {

    private final Paint paint = new Paint();
    /**
     * Volatile, so a rectangle set on a worker thread is seen by the next onDraw on the UI thread.
     */
    private volatile AnimateRect rect;
    private boolean visible;

    public FaceOverlay(Context context) {
        super(context);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    /** Safe from any thread. */
    public void setRect(AnimateRect rect) {
        this.rect = rect;
        postInvalidate();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        postInvalidate();
    }

    public void refresh() {
        postInvalidate();
    }

    /** Removes the overlay from its parent, on the UI thread. */
    public void release() {
        rect = null;
        // The parent changes on the UI thread, so removal is posted and release may be called from
        // any thread.
        post(new Runnable() {
            @Override
            public void run() {
                // By the time the runnable runs, the view may already have been detached, so a
                // missing parent is skipped.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(FaceOverlay.this);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once into a local, so a release or setRect between the null check and drawRect
        // cannot hand a null to the canvas.
        AnimateRect shown = rect;
        if (visible && shown != null) {
            canvas.drawRect(shown, paint);
        }
    }
}
