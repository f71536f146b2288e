/*
 * General helpers: a serial number for the verification, a global fast-click guard, and switches
 * that make an EditText editable or read-only.
 */
package com.velletix.idverification.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 通用辅助方法
 */
public class Utils {

    /** 两次点击的最短间隔(毫秒) */
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by every caller, so an accepted click anywhere blocks a click anywhere else for one
     * second.
     */
    private static long lastClickTime;

    /**
     * 本次认证的流水号：时间到毫秒加 4 位随机数
     */
    public static String getSerial() {
        // Local time to the millisecond gives 17 digits, and the random part is zero-padded to
        // four, so 7 becomes 0007 and the serial is 21 characters.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return time + String.format(Locale.CHINA, "%04d", new Random().nextInt(10000));
    }

    /**
     * 距上次点击不到 1 秒为快速点击
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Only an accepted click moves lastClickTime, so repeated taps don't extend the wait: taps
        // at t, t+500 and t+1000 ms give false, true, false.
        boolean fast = time - lastClickTime < MIN_CLICK_DELAY_TIME;
        if (!fast) {
            lastClickTime = time;
        }
        return fast;
    }

    /**
     * 输入框可以输入：可获得焦点，获得焦点时弹出软键盘
     */
    public static void setEtInput(final Context context, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is asked for only when focus is gained; losing focus leaves it as
                // it is.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus && imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * 输入框不可输入：不能获得焦点，不显示光标
     */
    public static void setEtUnableInput(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        // Drops the listener set by setEtInput, so focus no longer opens the keyboard.
        editText.setOnFocusChangeListener(null);
    }
}
