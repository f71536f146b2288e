package com.velletix.idverification.ocr.utils;

import android.text.TextUtils;

public class CompareUtils {
    private static final String CODE_SUCCESS="0"; // 通用成功识别码

    private static final String CODE_NET_ERROR="-1"; // 网络异常
    private static final String COD_LIMIT_EXCEED="S3002"; // 请求超过限制次数
    private static final String CODE_ID_CARD_FRONT="front"; //正面
    private static final String CODE_ID_CARD_BACK="back"; //反面

    private static final String STR_SECULAR_VALIDITY ="长期"; /// 长期有效

    private static final String CODE_BANLCK_CARD="bank";  //银行卡

    public static boolean isPhotoSuccess(String code) {
        return CODE_SUCCESS.equals(code);
    }

    public static boolean isNetError(String code) {
        return CODE_NET_ERROR.equals(code);
    }

    public static boolean isIdCardFront(String code) {
        return CODE_ID_CARD_FRONT.equals(code);
    }


    public static boolean isIdCardBack(String code) {
        return CODE_ID_CARD_BACK.equals(code);
    }

    public static boolean isBankCard(String code) {
        return CODE_BANLCK_CARD.equals(code);
    }


    public static boolean isOverLimit(String code){
        return COD_LIMIT_EXCEED.equals(code);
    }
    /**
     * Whether the base64 photo data is shorter than 100 K characters.
     */
    public static boolean isPhotoWhthinLimits(String base64Code){
        // Null or empty data counts as not within limits.
        if(TextUtils.isEmpty(base64Code)){
            return false;
        }

        // Integer division truncates, so the check passes only below 102400 characters: 102399
        // gives 99 (true), 102400 gives 100 (false).
        int limits= photoLimits(base64Code);
        return limits < 100;
    }

    /**
     * Length in whole 1024-character units, rounded down; a null argument throws.
     */
    public static int photoLimits(String base64Code){
        return  base64Code.length() / 1024;
    }

    public static boolean isSecular(String code){
        return STR_SECULAR_VALIDITY.equals(code);
    }

}
