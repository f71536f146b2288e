/*
 * Converts between dp and px through the density of the Context's resources, and reads the default
 * display's pixel size. Size is read either with WindowManager.getSize on any Context or with
 * getMetrics on an Activity's window. dp2px and px2dp both divide or multiply by getDensity and
 * return -1 for a null Context. The two instance methods go through getDisplayMetrics, so they
 * only work when given an Activity.
 */
package com.velletix.idverification.ocr.agrement.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 将dp值转为px值 适配分辨率
     *
     * @param context 上下文对象
     * @param dp      dp值
     * @return px值，context为空时返回-1
     */
    public static int dp2px(Context context, float dp) {
        if (context == null) {
            // Callers get -1 instead of a size when context is null and must check for it before
            // using the result.
            return -1;
        }
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /**
     * 获取屏幕密度
     *
     * @param context 上下文对象
     * @return 屏幕密度
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place with the pixel size and density of this Activity's default
        // display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // getSize writes the display's width and height in pixels into outSize.
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文对象
     * @return 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    /**
     * 将px转为dp值 适配分辨率
     *
     * @param context 上下文对象
     * @param px      px值
     * @return dp值，context为空时返回-1
     */
    public static int px2dp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        // Example: 28 px at density 2.75 gives 10.18 + 0.5 = 10.68, cast down to 10 dp.
        return (int) (px / getDensity(context) + 0.5f);
    }

    /**
     * 获得屏幕的高度
     *
     * @param context 必须是Activity
     */
    public int getDisPlayHeight(Context context) {
        // The cast throws ClassCastException if context is not an Activity.
        DisplayMetrics displayMetrics = getDisplayMetrics((Activity) context);
        return displayMetrics == null ? 0 : displayMetrics.heightPixels;
    }

    /**
     * 获得屏幕的宽度
     *
     * @param context 必须是Activity
     */
    public int getDisPlayWidth(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics((Activity) context);
        return displayMetrics == null ? 0 : displayMetrics.widthPixels;
    }
}
