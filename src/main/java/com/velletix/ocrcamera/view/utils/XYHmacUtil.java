/*
 * HMAC-SHA1 signing: both the data and the key are UTF-8 encoded, the MAC is computed, and the
 * result is returned as a single line of Base64. Any failure is logged and yields "", which is why
 * XYCommons.getHeader then produces a token starting with "#".
 */
package com.velletix.ocrcamera.view.utils;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1加密算法工具类
 */
public class XYHmacUtil {

    private XYHmacUtil() throws IllegalAccessException {
        throw new IllegalAccessException("请不要初始化我");
    }

    /**
     * 使用 HMAC-SHA1 签名方法对data进行加密
     *
     * @param data
     * @param keyStr 密钥
     * @return
     */
    public static String encryptHMAC(String data, String keyStr) {
        String mEncryptStr = "";
        try {
            byte[] datas = data.getBytes("UTF-8");

            SecretKey key = new SecretKeySpec(keyStr.getBytes("utf8"), "HmacSHA1");
            Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            byte[] encryptBytes = mac.doFinal(datas);
            mEncryptStr = Base64.encodeToString(encryptBytes, Base64.DEFAULT);
            // Base64.DEFAULT adds line breaks, including a trailing newline, and these are
            // removed. A 20-byte SHA-1 MAC becomes 28 characters, ending in "=".
            mEncryptStr = mEncryptStr.replace("\n","");
        } catch (Exception e) {
            e.printStackTrace();
            XYAWLogger.d("Exception:" +  e.getMessage());
        }
        return mEncryptStr;
    }
}
