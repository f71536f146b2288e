/*
 * ScrollView that rewrites its measure specs before normal measuring. An AT_MOST width becomes an
 * exact 80% of the screen width, and an AT_MOST height of 500dp or more is capped at 500dp.
 * EXACTLY and UNSPECIFIED specs pass through unchanged. For example, on a 1080px-wide screen at
 * density 3, an AT_MOST width gives exactly 864px, and an AT_MOST height of 1800px becomes 1500px
 * while 1200px stays as it is.
 */
package com.velletix.idverification.agreement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.velletix.idverification.agreement.agrementutils.DensityUtils;

public class FixedHeightScrooView extends ScrollView {
    //页面宽高模式
    private int widthMode, heightMode;
    //页面宽高
    private int specWidth, specHeight;
    //屏幕宽高
    private int screenWidth, screenHeight;
    //上下文
    private Context context;

    /**
     * Every constructor stores the context, because onMeasure passes it to DensityUtils for the
     * screen size and the dp conversion.
     */
    public FixedHeightScrooView(Context context) {
        super(context);
        setContext(context);
    }

    public FixedHeightScrooView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public FixedHeightScrooView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取模式
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //获取宽高
        specWidth = MeasureSpec.getSize(widthMeasureSpec);
        specHeight = MeasureSpec.getSize(heightMeasureSpec);
        //屏幕宽
        screenWidth = DensityUtils.getScreenWidth(context);
        //屏幕高
        screenHeight = DensityUtils.getScreenHeight(context);
        //最大高度
        int maxHeight = DensityUtils.dip2px(this.context, 500.0F);
        //宽度为AT_MOST时 把宽度设定为screenWidth的80%
        if (widthMode == MeasureSpec.AT_MOST) {
            // Switching the mode to EXACTLY makes the width a fixed size rather than an upper
            // limit.
            specWidth = (int) (0.8 * screenWidth);
            widthMode = MeasureSpec.EXACTLY;
        }
        //高度为AT_MOST时,如果获取到的高度不小于最大高度，则高度使用最大高度
        if (heightMode == MeasureSpec.AT_MOST && specHeight >= maxHeight) {
            specHeight = maxHeight;
        }
        //调用父类的重新测量
        super.onMeasure(MeasureSpec.makeMeasureSpec(specWidth, widthMode), MeasureSpec.makeMeasureSpec(specHeight, heightMode));
    }

}
