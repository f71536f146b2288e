/*
 * Draws the inherited face rectangle as a green, unfilled, 2-pixel outline on top of what the
 * parent view draws, but only while the inherited showFaceRect flag is set and getFaceRect returns
 * a rectangle.
 */
package com.velletix.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * 自定义绘制显示人脸区域
 **/

public class MyFaceInfo extends FaceOverlayView {

    private final static String TAG = MyFaceInfo.class.getSimpleName();
    private Paint paint = new Paint();
    /**
     * Private and empty, so it is only a monitor: onDraw reads and draws the rectangle while
     * holding it.
     */
    private byte[] lock = new byte[0];

    public MyFaceInfo(Context context) {
        super(context);
    }

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            Rect rect = getFaceRect();
            if (showFaceRect&&rect!= null) {
                Log.d(TAG, " onDraw() "+rect.toString());
                Log.d(TAG, " faceInfo: ");
                // The paint is reset to the same colour, style and width on every draw, so nothing
                // earlier can change how the outline looks.
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0F);
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
            }
        }
    }
}
