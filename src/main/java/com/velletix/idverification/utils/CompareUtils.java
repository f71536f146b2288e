/*
 * Classifies result codes, card sides, portrait modes, gender values and broadcast actions by
 * comparing each input string or int against fixed constants, and validates identity data: Chinese
 * names, 18-digit ID numbers by weighted checksum, and document validity periods. All members are
 * static with no mutable state, so calls need no order. The string checks call equals on the
 * constant, so a null input yields false instead of throwing; photoLimits is the exception.
 */
package com.velletix.idverification.utils;

import android.text.TextUtils;

import com.velletix.idverification.facecheck.entity.LivenessInfoEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CompareUtils {
    private static final String CODE_SUCCESS="0"; // 通用成功识别码

    public static final String CODE_NET_ERROR="-1"; // 网络异常
    private static final String COD_LIMIT_EXCEED="S3002"; // 请求超过限制次数
    private static final String CODE_ID_CARD_FRONT="front"; //正面
    private static final String CODE_ID_CARD_BACK="back"; //反面

    private static final String STR_SECULAR_VALIDITY ="长期"; /// 长期有效

    private static final String CODE_BANLCK_CARD="bank";  //银行卡

    private static final String CODE_PASSIVE_PORTRAIT = "passive"; // 被动(无源)人像比对模式
    private static final String STR_FEMALE = "女"; // 性别：女
    private static final String DATE_POINT_PATTERN = "yyyy.MM.dd"; // 证件有效期日期格式
    private static final String NAME_REGEX = "^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$"; // 中文姓名，少数民族姓名可含间隔点
    private static final String ID_NO_REGEX = "^\\d{17}[\\dXx]$"; // 18 位身份证号
    /**
     * One weight for each of the first 17 digits; the checksum loop runs over this array's length,
     * so it never reads the 18th character.
     */
    private static final int[] ID_NO_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11, so all eleven remainders have a check character; for
     * example, remainder 0 maps to '1' and 2 maps to 'X'.
     */
    private static final String ID_NO_CHECK_CODES = "10X98765432";
    private static final int FACE_INTERNAL_ERROR_MIN = 20000; // 活体引擎内部错误码 2xxxx，如 20013 动态库加载失败
    private static final int FACE_INTERNAL_ERROR_MAX = 29999;

    /** 关闭活体页面的广播 */
    public static final String ACTION_CLOSE_PAGES = "com.velletix.idverification.action.CLOSE_PAGES";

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

    public static boolean isPassivePortrait(String mode) {
        return CODE_PASSIVE_PORTRAIT.equals(mode);
    }

    public static boolean isFemale(String gender) {
        return STR_FEMALE.equals(gender);
    }

    /**
     * 姓名：至少两个汉字，少数民族姓名可用间隔点连接，如 "买买提·艾力"
     */
    public static boolean isName(String name) {
        // The length test is needed because the regex alone accepts a single character. Each
        // separator dot must sit between Han characters, so a leading, trailing or doubled dot
        // fails.
        return !TextUtils.isEmpty(name) && name.length() >= 2 && name.matches(NAME_REGEX);
    }

    /**
     * 18 位身份证号：前 17 位加权求和模 11 得出第 18 位校验码
     */
    public static boolean isIdCardValid(String idNo) {
        if (TextUtils.isEmpty(idNo) || !idNo.matches(ID_NO_REGEX)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < ID_NO_WEIGHTS.length; i++) {
            // The regex already confirmed that positions 0 to 16 are digits, so subtracting '0'
            // gives 0 to 9.
            sum += (idNo.charAt(i) - '0') * ID_NO_WEIGHTS[i];
        }
        // Uppercasing lets a lowercase 'x' accepted by the regex match the 'X' in the check code
        // table.
        return Character.toUpperCase(idNo.charAt(17)) == ID_NO_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 有效期：签发日期和截止日期都是 yyyy.MM.dd（截止日期可为"长期"），签发早于截止，且证件未过期
     */
    public static boolean isDateEffective(String issueDate, String invalidDate) {
        // A new formatter is built for each call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat(DATE_POINT_PATTERN);
        // Strict parsing rejects impossible dates such as 2020.02.30 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            // The issue date is parsed before the long-term check, so a "长期" period still needs a
            // well-formed issue date, though its order and expiry are not checked.
            Date issue = format.parse(issueDate);
            if (isSecular(invalidDate)) {
                return true;
            }
            Date invalid = format.parse(invalidDate);
            Calendar today = Calendar.getInstance();
            // Truncating today to midnight matches parsed dates, which carry no time. A card whose
            // end date is today passes because the two instants are equal, not before.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return issue.before(invalid) && !invalid.before(today.getTime());
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isAuthTwoSuccess(String code) {
        return CODE_SUCCESS.equals(code);
    }

    /**
     * 认证结果码不是成功码即认证失败
     */
    public static boolean isIdverficationFail(String code) {
        // Null and every code other than "0" count as failure.
        return !CODE_SUCCESS.equals(code);
    }

    /**
     * 图片活体检测的结果码是成功码即活体检测通过
     */
    public static boolean isBiopsySuccess(String code) {
        return CODE_SUCCESS.equals(code);
    }

    public static boolean isFaceResultSuccess(LivenessInfoEntity livenessInfo) {
        // True only for a non-null entity whose code is exactly "0".
        return livenessInfo != null && !isIdverficationFail(livenessInfo.getCode());
    }

    /**
     * 活体引擎回调的内部错误
     */
    public static boolean isFaceCallBack(int faceErrorCode) {
        // Both bounds are inclusive, so 20000 and 29999 match and 30000 does not.
        return faceErrorCode >= FACE_INTERNAL_ERROR_MIN && faceErrorCode <= FACE_INTERNAL_ERROR_MAX;
    }

    public static boolean isActionClosePages(String action) {
        return ACTION_CLOSE_PAGES.equals(action);
    }

}
