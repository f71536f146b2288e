/*
 * Small helpers for the capture pages: the debug flag is read from the SDK singleton on each call,
 * and dp values are turned into pixels.
 */
package com.velletix.idverification.own.util;

import android.content.Context;

import com.velletix.idverification.XYIdverificationSDK;
import com.velletix.idverification.utils.ScreenUtil;

/**
 * 采集页面的调试开关和尺寸换算
 */
public class DebugConfig {

    /**
     * 日志是否打开，即 SDK 的调试模式
     */
    public static boolean isDebug() {
        return XYIdverificationSDK.getInstance().isDebug();
    }

    public static int dp2px(Context context, float dp) {
        // The int cast truncates rather than rounds the pixel value.
        return (int) ScreenUtil.dpToPx(context, dp);
    }
}
