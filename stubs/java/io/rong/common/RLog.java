package io.rong.common;

import android.util.Log;

/**
 * Stand-in for the messaging library's logger: writes to the Android log.
 */
public class RLog {

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
