/*
 * Typed lookups from a loosely typed Map<String, Object>, plus helpers for building request
 * headers and small JSON and URL strings. Each map getter returns the caller's default when the
 * map is null, the key is absent, or the value has another runtime type. getHeader combines
 * generateRandomDigits with XYHmacUtil.encryptHMAC to build a signed token.
 */
package com.velletix.ocrcamera.view.utils;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class XYCommons {

    /**
     * The cast is unchecked, so a wrong type only fails with ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

    public static int getInt(Map<String, Object> map, String key, int defaultValue) {
        int r = defaultValue;
        if (map != null) {
            Object value = map.get(key);
            // The match must be exact: a Long or Short stored under the key yields the default,
            // not a converted value.
            r = value instanceof Integer ? (int) value : defaultValue;
        }
        return r;
    }

    public static float getFloat(Map<String, Object> map, String key, float defaultValue) {
        float r = defaultValue;
        if (map != null) {
            Object value = map.get(key);
            // A Double stored under the key yields the default, since only a boxed Float matches.
            r = value instanceof Float ? (float) value : defaultValue;
        }
        return r;
    }

    /**
     * Builds exactly 10 characters, each a digit from 0 to 9, because (int)(10 * random) falls in
     * that range. Leading zeros are kept, e.g. "0381...".
     */
    private static synchronized String generateRandomDigits() {
        StringBuilder builder = new StringBuilder();
        final int LEN = 10;
        for (int i = 0; i < LEN; i++) {
            builder.append((int) (10 * Math.random()));
        }
        return builder.toString();
    }

    public static synchronized String getHeader(String appId, String mKey) {
        // The token is base64(HMAC-SHA1(h, mKey)) + "#" + h, with h like
        // "appid=A&timestamp=<ms>&r=0123456789". If signing fails the token starts with "#".
        String h = String.format(Locale.getDefault(),"appid=%s&timestamp=%s&r=%s", appId, System.currentTimeMillis() + "",
                generateRandomDigits());
        String token = "";
        token += XYHmacUtil.encryptHMAC(h, mKey);
        token += "#";
        token += h;
        return token;
    }

    public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
        boolean r = defaultValue;
        if (map != null) {
            Object value = map.get(key);
            r = value instanceof Boolean ? (boolean) value : defaultValue;
        }
        return r;
    }

    public static String getString(Map<String, Object> map, String key, String defaultValue) {
        String r = defaultValue;
        if (map != null) {
            Object value = map.get(key);

            if (value instanceof String) {
                String s = (String) value;
                // An empty string counts as missing and yields the default, just as a null value
                // does.
                r = s.length() != 0 ? s : defaultValue;
            } else {
                r = defaultValue;
            }
        }
        return r;
    }

    public static boolean hasKey(Map<String, Object> map, String key) {
        // A key that maps to null counts as absent.
        return map != null && map.get(key) != null;
    }

    /**
     * The default here is null, so callers must null-check the result.
     */
    public static byte[] getBytes(Map<String, Object> map, String key) {
        byte[] r = null;
        if (map != null) {
            Object value = map.get(key);
            r = (value instanceof byte[]) ? (byte[]) value : null;
        }
        return r;
    }

    public static String getEncodeString(String sourceString) {
        String encode = "";
        try {
            // Form encoding turns spaces into "+". On failure the result is "".
            encode = URLEncoder.encode(sourceString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            XYAWLogger.e(e.getMessage());
        }
        return encode;
    }

    public static String getFaceInfo4JsonStr(float[] eye_center, float[] mouth_top, float[] face_rect) {
        // Needs at least 2, 2 and 4 elements, and %f writes six decimal places with a point
        // whatever the device's locale, as JSON wants.
        return String.format(Locale.US, "{\"eye_center\":{\"x\":%f,\"y\":%f},\"mouth_top\":{\"x\":%f,\"y\":%f},\"face_rect\":{\"x\":%f,\"y\":%f,\"w\":%f,\"h\":%f}}",
                eye_center[0], eye_center[1],
                mouth_top[0],
                mouth_top[1],
                face_rect[0],
                face_rect[1],
                face_rect[2],
                face_rect[3]
        );
    }
}
