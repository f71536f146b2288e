/*
 * Pairs an error code with a Chinese description that is built once in the constructor and never
 * changes. The one-argument constructor passes an empty parameter, so only WRONG_ARGS text depends
 * on which constructor was used. toString renders the description followed by the code; for
 * example, WRONG_ARGS with parameter "context" gives "context参数缺失(1002)".
 */
package com.velletix.ocraction.idcard;

import java.util.Locale;

public class XYIDCardError {

    /**
     * 成功
     */
    public static final int SUCCESS_IDCARD_SUCCESS = 0;
    /**
     * 未知
     */
    public static final int UNKNOWN = 1001;

    /**
     * 缺少参数
     */
    public static final int WRONG_ARGS = 1002;

    /**
     * 模型文件不存在
     */
    public static final int FAILED_ERROR_MODELFILE_EMPTY = 1007;

    /**
     * 模型数据不合法
     */
    public static final int FAILED_ERROR_MODELFILE_DATA_ERROR = 1008;


    /**
     * sdk 初始化失败
     */
    public static final int SDK_CHECK_FAIL = 1014;
    /*
     * sdk 初始化成功
     */
    public static final int SDK_CHECK_SUCCESS = 1015;


    /**
     * 没有检测到身份证信息
     */
    public static final int FAILED_NO_ID_CARD = 1031;

    /**
     * 身份证正面检测成功
     */
    public static final int FAILED_ERROR_FRONT = 1032;

    /**
     * 身份证反面检测成功
     */
    public static final int FAILED_ERROR_BACK = 1033;

    /**
     * 检测出现异常
     */
    public static final int FAILED_ERROR_NULL = 1034;

    /**
     * 引擎忙
     */
    public static final int BUSY = 1035;

    /**
     * 取消
     */
    public static final int CANCELED = 1010;

    /**
     * 未准备
     */
    public static final int NOT_PREPARED = 1102;

    private int errorCode;
    private String description;

    /**
     * @param errorCode {@link #SUCCESS_IDCARD_SUCCESS  }
     */
    public XYIDCardError(int errorCode) {
        this.errorCode = errorCode;
        this.description = buildDescription(errorCode, "");
    }

    /**
     * @param errorCode 错误码
     * @param parameter 错误参数
     */
    public XYIDCardError(int errorCode, String parameter) {
        // Use this form for WRONG_ARGS so the description names the missing parameter; every other
        // code ignores the parameter.
        this.errorCode = errorCode;
        this.description = buildDescription(errorCode, parameter);
    }

    /**
     * Maps a code to fixed text. WRONG_ARGS prefixes the parameter name, and codes with no case
     * here, such as UNKNOWN, CANCELED and NOT_PREPARED, fall to the default text.
     */
    @SuppressWarnings({"SpellCheckingInspection"})
    private String buildDescription(int errorCode, String parameter) {
        String description;
        switch (errorCode) {
            case WRONG_ARGS:
                description = parameter + "参数缺失";
                break;
            case FAILED_ERROR_MODELFILE_EMPTY:
                description = "模型文件不存在";
                break;
            case FAILED_ERROR_MODELFILE_DATA_ERROR:
                description = "模型数据不合法";
                break;
            case SDK_CHECK_FAIL:
                description = "SDK初始化失败";
                break;
            case SDK_CHECK_SUCCESS:
                description = "SDK初始化成功";
                break;
            case SUCCESS_IDCARD_SUCCESS:
                description = "身份证检测成功";
                break;
            case FAILED_NO_ID_CARD:
                description = "没有检测到身份证信息";
                break;
            case FAILED_ERROR_FRONT:
                description = "身份证正面检测成功";
                break;
            case FAILED_ERROR_BACK:
                description = "身份证反面检测成功";
                break;
            case FAILED_ERROR_NULL:
                description = "检测出现异常";
                break;
            case BUSY:
                description = "引擎忙";
                break;
            default:
                description = "未知错误.";
                break;
        }
        return description;
    }

    /**
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return 错误描述
     */
    public String getErrorDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Formatted with the default locale, so %d may render the code in that locale's digits.
        return String.format(Locale.getDefault(), "%s(%d)", description, errorCode);
    }
}
