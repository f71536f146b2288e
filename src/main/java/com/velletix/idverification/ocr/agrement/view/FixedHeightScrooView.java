/*
 * ScrollView that replaces an AT_MOST height limit from its parent with its own cap. The cap is
 * 80% of the screen height when the screen is at most 500 dp tall, otherwise it is 500 dp. Each
 * constructor calls init, which stores the Context used by onMeasure for its screen and density
 * lookups. onMeasure also turns an AT_MOST width into EXACTLY, while EXACTLY and UNSPECIFIED
 * heights pass through unchanged.
 */
package com.velletix.idverification.ocr.agrement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.velletix.idverification.ocr.agrement.utils.ScreenUtils;

/**
 * Description：自定义ScrollView 只允许设置自身固定高度
 */

public class FixedHeightScrooView extends ScrollView {

    private int sizeHeight;

    private int modeHeight;

    private int screenHeight;

    private Context ctx;

    public FixedHeightScrooView(Context context) {
        super(context);
        init(context);
    }

    public FixedHeightScrooView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FixedHeightScrooView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = 0;

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Screen height and dp2px both rely on ctx, which init has set before any measurement.
        screenHeight = ScreenUtils.getScreenHeight(ctx);

        int defaultMaxHeight = ScreenUtils.dp2px(ctx, 500);
        // The view fills the full offered width instead of wrapping its content.
        if (modeWidth == MeasureSpec.AT_MOST) {
            modeWidth = MeasureSpec.EXACTLY;
        }

        // The parent's offered height is discarded here. At density 3 the cap is 1500 px: a 1920
        // px screen gets 1500, while a 1280 px screen gets 1024.
        if (modeHeight == MeasureSpec.AT_MOST) {
            if (screenHeight <= defaultMaxHeight) {
                sizeHeight = (int) (screenHeight * 0.8);
            } else {
                sizeHeight = defaultMaxHeight;
            }
            // Still AT_MOST, so sizeHeight caps the height and shorter content keeps its own.
            modeHeight = MeasureSpec.AT_MOST;
        }

        // Both specs are rebuilt from the adjusted sizes and modes before ScrollView measures its
        // child.
        super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth),
                MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight));
    }
}
