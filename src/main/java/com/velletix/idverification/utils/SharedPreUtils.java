/*
 * Keeps the SDK's stored strings in one private SharedPreferences file: merchant number, terminal
 * number and license from authentication, plus the name and ID number for the current
 * verification. Each value has a save and a get, both routed through the private save and get
 * helpers.
 */
package com.velletix.idverification.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储：认证通过的商户号、终端号、license，以及本次认证的姓名和身份证号
 */
public class SharedPreUtils {

    private static final String PREFS_NAME = "velletix_idverification";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_TERMINAL_ID = "terminal_id";
    private static final String KEY_LICENSE = "license";
    private static final String KEY_USER_ID_NAME = "user_id_name";
    private static final String KEY_USER_ID_NO = "user_id_no";

    /**
     * Every key lives in the same private preference file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value) {
        // apply writes to disk in the background, and the value is readable through get straight
        // away.
        prefs(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        // A missing key reads as an empty string, not null.
        return prefs(context).getString(key, "");
    }

    public static void saveMemberId(Context context, String memberId) {
        save(context, KEY_MEMBER_ID, memberId);
    }

    public static String getMemberId(Context context) {
        return get(context, KEY_MEMBER_ID);
    }

    public static void saveTerminalId(Context context, String terminalId) {
        save(context, KEY_TERMINAL_ID, terminalId);
    }

    public static String getTerminalId(Context context) {
        return get(context, KEY_TERMINAL_ID);
    }

    public static void saveLicense(Context context, String license) {
        save(context, KEY_LICENSE, license);
    }

    public static String getLicense(Context context) {
        return get(context, KEY_LICENSE);
    }

    /**
     * 人脸比对（有源）用的姓名，核对后的身份证信息进入活体检测时保存
     */
    public static void saveUserIdName(Context context, String idName) {
        save(context, KEY_USER_ID_NAME, idName);
    }

    public static String getUserIdName(Context context) {
        return get(context, KEY_USER_ID_NAME);
    }

    /**
     * The ID number for the same comparison, stored alongside the name.
     */
    public static void saveUserIdNo(Context context, String idNo) {
        save(context, KEY_USER_ID_NO, idNo);
    }

    public static String getUserIdNo(Context context) {
        return get(context, KEY_USER_ID_NO);
    }
}
