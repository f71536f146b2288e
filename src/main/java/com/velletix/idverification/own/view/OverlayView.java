/*
 * Draws the ID-card scan overlay over the camera preview: a translucent mask everywhere except a
 * card-shaped frame, a white frame border, an emblem inside the frame and a tip line below it. All
 * positions are recomputed from the view's width by layoutFrame on every draw and in
 * getPreviewHeight, so nothing is cached between layouts. setTip and setEmblem store their values
 * and call invalidate to redraw.
 */
package com.velletix.idverification.own.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 身份证扫描的取景框：相机预览上盖一层半透明遮罩，留出身份证比例的取景框，框里画这一面的
 * 徽标(人像面在右侧的头像位置，国徽面在左上角)，框下写提示
 */
public class OverlayView extends View {

    /** 身份证宽高比 85.6mm x 54mm */
    private static final float CARD_RATIO = 54f / 85.6f;
    /** 取景框左右各留的宽度比例 */
    private static final float SIDE_MARGIN = 0.08f;
    /**
     * Type 1 puts the emblem at the head position; any other value, including the unset 0, uses
     * the top-left layout.
     */
    private static final int EMBLEM_FRONT = 1;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final RectF emblemRect = new RectF();
    private String tip = "";
    private int emblemType;
    private Bitmap emblem;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke and 16 sp text, converted with the screen's density and font scale.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 框下的提示文字和颜色
     */
    public void setTip(int textResId, int color) {
        tip = getResources().getString(textResId);
        tipPaint.setColor(color);
        invalidate();
    }

    /**
     * 框里的徽标：type 1 为人像面(头像)，2 为国徽面(国徽)
     */
    public void setEmblem(int type, int drawableResId) {
        emblemType = type;
        // The bitmap's own size doesn't matter, since onDraw scales it into emblemRect.
        emblem = BitmapFactory.decodeResource(getResources(), drawableResId);
        invalidate();
    }

    /**
     * 取景区域(取景框和提示)的高度，随宽度而定
     */
    public int getPreviewHeight() {
        // Needs a laid-out view, because the frame comes from getWidth; the area ends three text
        // heights below the frame, one text height past the tip's baseline.
        layoutFrame();
        return (int) (frame.bottom + tipPaint.getTextSize() * 3);
    }

    private void layoutFrame() {
        float width = getWidth();
        float frameWidth = width * (1 - 2 * SIDE_MARGIN);
        // The top sits at twice the side margin and the height follows the card ratio: width 1000
        // gives left 80, right 920, top 160 and bottom about 690.
        float top = width * SIDE_MARGIN * 2;
        frame.set(width * SIDE_MARGIN, top, width * (1 - SIDE_MARGIN), top + frameWidth * CARD_RATIO);
        float h = frame.height();
        if (emblemType == EMBLEM_FRONT) {
            // 头像在右侧三分之一
            float size = h * 0.6f;
            // The head box is 0.8 times as wide as it is tall, centred in the frame's right third
            // and starting 20% of the frame height down: a frame 840 wide and about 530 high gives
            // a box about 254 by 318 with its left at about 653.
            float left = frame.right - frame.width() / 3 + (frame.width() / 3 - size * 0.8f) / 2;
            emblemRect.set(left, frame.top + h * 0.2f, left + size * 0.8f, frame.top + h * 0.2f + size);
        } else {
            // The national emblem is a square 30% of the frame height, inset 10% of that height
            // from the frame's top-left corner.
            float size = h * 0.3f;
            emblemRect.set(frame.left + h * 0.1f, frame.top + h * 0.1f, frame.left + h * 0.1f + size,
                    frame.top + h * 0.1f + size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutFrame();
        int width = getWidth();
        int height = getHeight();
        // Four rectangles cover everything outside the frame, so the preview is seen clearly only
        // through the frame.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
        if (emblem != null) {
            // A null source rect takes the whole bitmap, scaled into emblemRect.
            canvas.drawBitmap(emblem, null, emblemRect, null);
        }
        // The tip is centred horizontally, with its baseline two text heights below the frame.
        canvas.drawText(tip, width / 2f, frame.bottom + tipPaint.getTextSize() * 2, tipPaint);
    }
}
