/*
 * Null-tolerant string checks and conversions built on TextUtils and String.
 */
package com.velletix.idverification.utils;

import android.text.TextUtils;

/**
 * 字符串辅助类
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * null、"" 或只有空白字符为空
     */
    public static boolean isContentEmpty(String str) {
        // Unlike isEmpty, text made only of spaces, tabs or newlines counts as empty, because trim
        // strips them.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 两个都为 null 时也相等
     */
    public static boolean equals(String a, String b) {
        // null equals only null; any other pair is compared by content.
        return TextUtils.equals(a, b);
    }

    /**
     * null 转为 ""
     */
    public static String getNullString(String str) {
        return str == null ? "" : str;
    }
}
