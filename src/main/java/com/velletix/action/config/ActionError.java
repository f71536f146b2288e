package com.velletix.action.config;

import java.util.Locale;

/**
 * A liveness check's error: returned by ActionChecker.init() or put under "error" in onFinish's
 * result.
 */
public class ActionError {

    /**
     * 模型文件不存在
     */
    public static final int MODEL_NOT_EXIST = 1007;
    /**
     * 模型文件不合法
     */
    public static final int MODEL_ILLEGAL = 1008;
    /**
     * 动作未完成 (the check was ended before the action passed)
     */
    public static final int ACTION_FAIL = 1020;
    /**
     * 活体引擎内部错误; the engine's own errors are 2xxxx too, e.g. 20013 动态库加载失败
     */
    public static final int ENGINE_ERROR = 20000;

    private final int code;
    private final String message;

    public ActionError(int code) {
        this(code, null);
    }

    /**
     * @param code    one of the codes above, or the engine's own
     * @param message the engine's own message; null for the code's default
     */
    public ActionError(int code, String message) {
        this.code = code;
        this.message = message != null ? message : defaultMessage(code);
    }

    private static String defaultMessage(int code) {
        switch (code) {
            case MODEL_NOT_EXIST:
                return "模型文件不存在";
            case MODEL_ILLEGAL:
                return "模型文件不合法";
            case ACTION_FAIL:
                return "动作未完成";
            case ENGINE_ERROR:
                return "活体引擎内部错误";
            default:
                return "未知错误";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s(%d)", message, code);
    }
}
