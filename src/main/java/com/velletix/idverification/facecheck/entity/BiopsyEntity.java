/*
 * Unlike the other reply models, data here is a plain string rather than a nested object, and
 * there is no error code field.
 */
package com.velletix.idverification.facecheck.entity;

/**
 * 图片活体检测的应答：请求是否成功，data 为活体检测结果码(CompareUtils.isBiopsySuccess 判断)，失败时带错误说明
 */
public class BiopsyEntity {

    private boolean success;
    private String data;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
