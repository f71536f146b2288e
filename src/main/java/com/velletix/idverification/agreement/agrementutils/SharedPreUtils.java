/*
 * Stores and reads string values in the one private preference file named by NAME.
 */
package com.velletix.idverification.agreement.agrementutils;

import android.content.Context;

/**
 * 协议的本地存储：签署标记与缓存的协议信息.
 */
public class SharedPreUtils {

    private static final String NAME = "velletix_agreement";

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void setAgrement(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getAgrement(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
