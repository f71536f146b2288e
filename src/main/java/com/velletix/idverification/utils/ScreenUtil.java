/*
 * Converts between px, dp and sp using the display density from a Context's resources, and reads
 * screen size, display metrics and status bar height. The four unit conversions return -1 for a
 * null context. The sp conversions round to the nearest whole pixel by adding 0.5 and truncating,
 * while the dp conversions are left unrounded. The screen size and metrics methods dereference
 * their argument without a null check.
 */
package com.velletix.idverification.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * Display.getSize reports the app-usable area of the default display, so system bars may be
     * excluded.
     */
    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static float getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            return -1;
        }
        // Example: 16 dp at density 3.0 gives 48.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float spToPx(Context context, float sp) {
        if (context == null) {
            return -1;
        }
        // Example: 14 sp at scaledDensity 2.0 gives 28.5, which truncates to 28.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float pxToSp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }


    //获取当前设备的屏幕
    public static DisplayMetrics getDisplayMetrics(Activity ctx) {
        DisplayMetrics metric = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if( context !=null ){
            // Looks up the platform's own dimen by name; a zero id means it was not found, and 0
            // is returned.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }
}
