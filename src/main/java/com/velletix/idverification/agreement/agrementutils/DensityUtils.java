/*
 * Converts between dp and pixels using the display density, and reads the screen size in pixels
 * either from the window manager or from an Activity's display metrics.
 */
package com.velletix.idverification.agreement.agrementutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {

    /**
     * Alias for dip2px, with the same rounding and the same -1 for a null context.
     */
    public static int dipToPx(Context ctx, float dpValue) {
        return dip2px(ctx, dpValue);
    }

    // dp px 转换
    public static int dip2px(Context ctx, float dpValue){
        // A null context gives -1 instead of throwing.
        if(ctx == null) return -1;
        float d = getDensity(ctx);
        // Adding 0.5 before the int cast rounds halves up for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int)(dpValue * d + 0.5f);
    }

    public static int px2dp(Context ctx, float pxValue) {
        if(ctx == null) return -1;
        float d = getDensity(ctx);
        // The same rounding runs the other way: 100 px at density 3 gives 33.33 + 0.5, which
        // truncates to 33 dp.
        return (int) (pxValue / d + 0.5f);
    }

    public static float getDensity(Context ctx) {
        DisplayMetrics metric = new DisplayMetrics();
        return ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * android 获取屏幕分辨率
     */
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getSize fills the point with the width in x and the height in y, both in pixels.
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    public static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * 获取DisplayMetrics
     *
     * @param activity 上下文
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * This is an instance method, unlike the others, and the context must be an Activity or the
     * cast throws ClassCastException.
     */
    public int getDisPlayWidth(Context ctx){
        DisplayMetrics dm = getDisplayMetrics(((Activity)ctx));
        return dm == null?0:dm.widthPixels;
    }

    public int getDisPlayHeight(Context ctx){
        DisplayMetrics dm = getDisplayMetrics(((Activity)ctx));
        return dm == null?0:dm.heightPixels;
    }
}
