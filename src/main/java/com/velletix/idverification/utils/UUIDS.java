/*
 * Gives a device identifier kept in its own preference file: a random UUID is created on first use
 * and the same value is returned afterwards.
 */
package com.velletix.idverification.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：第一次使用时生成一个 UUID 并保存，之后一直返回同一个
 */
public class UUIDS {

    private static final String PREFS_NAME = "velletix_device";
    private static final String KEY_UUID = "device_uuid";

    private final String uuid;

    private UUIDS(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Reads the stored id every call and wraps it in a new UUIDS object.
     */
    public static UUIDS buidleID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, "");
        // A missing or empty value makes a new random UUID, saved with apply so later calls get
        // the same one; clearing app data therefore yields a new id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return new UUIDS(uuid);
    }

    public String getUuid() {
        return uuid;
    }
}
