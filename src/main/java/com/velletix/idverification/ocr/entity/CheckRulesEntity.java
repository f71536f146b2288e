/*
 * Getter-only holder for the license-check answer. Fields that were never set read as false or
 * null.
 */
package com.velletix.idverification.ocr.entity;

/**
 * license 校验的应答：请求是否成功，data 为校验是否通过，失败时带错误码和说明
 */
public class CheckRulesEntity {

    private boolean success;
    private boolean data;
    private String errorCode;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public boolean isData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
