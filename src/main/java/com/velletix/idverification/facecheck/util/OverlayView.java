/*
 * Paints an opaque white mask over the view, clears an oval window in it to transparency and draws
 * a coloured ring around the window. The constructors call init, which posts a task that waits for
 * layout, sizes both rectangles from the view's dimensions and requests a redraw. onDraw then uses
 * those rectangles, which stay all zero until that task runs.
 */
package com.velletix.idverification.facecheck.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velletix.idverification.R;

public class OverlayView extends View{

    // 镂空区域相对描边区域的内缩距离
    private static final int DIVIDER = 8;
    private Paint mPaint = new Paint();

    // 镂空区域
    private RectF mRect = new RectF();

    // 描边区域
    private RectF mStrokeRect = new RectF();

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void drawableCircle(Canvas canvas) {

        // 使用软件绘制层
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 背景色
        canvas.drawARGB(255, 255, 255, 255);
        // 边框区域
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR makes the oval's pixels transparent, so whatever lies behind the view shows
        // through the white.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); //清除绘制区域的像素
        canvas.drawOval(mRect, mPaint); //镂空

        // 画线
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.live_fillLineColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(16);
        canvas.drawOval(mStrokeRect, paint);

    }

    private void init() {
        // Posted because the view's size is still zero during construction.
        post(new Runnable() {
            @Override
            public void run() {
                float y = getHeight() / 10f;
                float viewWidth = getWidth();
                float viewHeight = getHeight() * 0.8f; //取view的宽高较小者计算
                float minSide = viewHeight > viewWidth ? viewWidth : viewHeight; // 较小边长
                // The oval is 85% of the smaller of the width and 80% of the height, centred
                // horizontally. For a 1000-wide view, ovalWidth is 850, left 75 and right 925.
                float ovalWidth = minSide * 0.85f;
                mStrokeRect.left = (viewWidth - ovalWidth) / 2;
                // Centres a box of height minSide in the band from 10% to 90% of the height. For a
                // 1000 by 2000 view the band is 1600, top is 200 + 300 = 500 and bottom is 1500.
                mStrokeRect.top = y + (viewHeight - minSide) / 2;
                mStrokeRect.right = viewWidth - (viewWidth - ovalWidth) / 2;
                mStrokeRect.bottom = minSide + (viewHeight - minSide) / 2 + y;

                mRect.left = mStrokeRect.left + DIVIDER;
                mRect.top = mStrokeRect.top + DIVIDER;
                mRect.right = mStrokeRect.right - DIVIDER;
                mRect.bottom = mStrokeRect.bottom - DIVIDER;
                invalidate();
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas != null) {
            drawableCircle(canvas);
        }
    }
}
