/*
 * Reads the SDK switches from the XYIdverificationSDK singleton on every call, formats dates with
 * dots and supplies EditText filters for blank-free and length-limited input. The date text itself
 * is produced by getDateStr from the OCR DataUtils this class extends.
 */
package com.velletix.idverification.utils;

import android.content.IntentFilter;
import android.text.InputFilter;
import android.text.Spanned;

import com.velletix.idverification.XYIdverificationSDK;

import java.util.Date;

/**
 * SDK 的配置读取、日期格式和输入过滤；包名、请求时间和日期转换沿用身份证识别的 DataUtils
 */
public class DataUtils extends com.velletix.idverification.ocr.utils.DataUtils {

    private static final String TIME_FORMAT_POINT_YYYY_MM_DD = "yyyy.MM.dd";
    /** 姓名最大长度 */
    private static final int NAME_MAX_LENGTH = 30;

    /**
     * Each switch is read afresh from the singleton, so a change made through setPlaySound shows
     * up on the next read.
     */
    public static boolean isShowResult() {
        return XYIdverificationSDK.getInstance().isShowResult();
    }

    public static boolean isPlaySound() {
        return XYIdverificationSDK.getInstance().isPlaySound();
    }

    public static void setPlaySound(boolean playSound) {
        XYIdverificationSDK.getInstance().setPlaySound(playSound);
    }

    public static boolean isEditable() {
        return XYIdverificationSDK.getInstance().isEditable();
    }

    public static boolean isTakePhoto() {
        return XYIdverificationSDK.getInstance().isTakePhoto();
    }

    public static boolean isIdentityVerification() {
        return XYIdverificationSDK.getInstance().isIdentityVerification();
    }

    /**
     * yyyy.MM.dd，如证件有效期
     */
    public static String getDatePointStr(Date date) {
        // Passes the dot pattern to the inherited getDateStr: four-digit year, then two-digit
        // month and day, separated by dots.
        return getDateStr(date, TIME_FORMAT_POINT_YYYY_MM_DD);
    }

    /**
     * 关闭活体页面的广播
     */
    public static IntentFilter getCloseFilter() {
        // Receivers registered with this filter get the broadcast action named by
        // CompareUtils.ACTION_CLOSE_PAGES.
        return new IntentFilter(CompareUtils.ACTION_CLOSE_PAGES);
    }

    /**
     * 不允许输入空白字符
     */
    public static InputFilter blankFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Keeps only the non-whitespace characters of the inserted range.
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (!Character.isWhitespace(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null accepts the input unchanged when nothing was removed; otherwise
                // the stripped text replaces it, so pasting "a b" inserts "ab" and a lone space
                // inserts nothing.
                return kept.length() == end - start ? null : kept.toString();
            }
        };
    }

    public static InputFilter nameLengthFilter() {
        // Input beyond 30 characters is cut off by the framework's LengthFilter.
        return new InputFilter.LengthFilter(NAME_MAX_LENGTH);
    }
}
