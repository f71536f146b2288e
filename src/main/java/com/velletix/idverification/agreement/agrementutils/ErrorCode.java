/*
 * Pairs each outcome of the agreement flow with a code and a message, which callers read through
 * the two getters.
 */
package com.velletix.idverification.agreement.agrementutils;

/**
 * 协议流程的错误码及说明.
 */
public enum ErrorCode {
    CODE_00000("00000", "成功"),
    CODE_C1019("C1019", "协议信息获取失败"),
    CODE_C9999("C9999", "用户未同意协议");

    private final String errorCode;
    private final String errorMsg;

    ErrorCode(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
