/*
 * Draws a left-pointing chevron as a round-capped grey stroke 2dp wide, scaled to the content box
 * inside the padding, so a larger view or padding changes the arrow's size.
 */
package com.velletix.idverification.agreement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.velletix.idverification.agreement.agrementutils.DensityUtils;

/**
 * 返回箭头：在内边距以内画一个朝左的箭头.
 */
public class BackArrowView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BackArrowView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#333333"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dip2px(context, 2.0F));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        // The same Path is reused on every draw, so it must be cleared first or each redraw would
        // add another chevron.
        path.reset();
        // Points are fractions of the content box, e.g. a 40 by 40 box with no padding gives
        // (26,8), (12,20), (26,32).
        path.moveTo(left + width * 0.65f, top + height * 0.2f);
        path.lineTo(left + width * 0.3f, top + height * 0.5f);
        path.lineTo(left + width * 0.65f, top + height * 0.8f);
        canvas.drawPath(path, paint);
    }
}
