/*
 * Unlike the other reply models, every field has a setter, so a reply can be assembled in code as
 * well as parsed.
 */
package com.velletix.idverification.facecheck.entity;

/**
 * 人像比对的应答：请求是否成功，data 为比对结果(结果码、描述、分数)，失败时带错误码和说明。
 * 无源比对直接以此解析，有源比对的应答由 CombinDataUtils.coverActiveLivenessInfo 转成此实体
 */
public class LivenessResponseEntity {

    private boolean success;
    private String errorCode;
    private String errorMsg;
    /**
     * data is a LivenessInfoEntity, so a parsed result can be parcelled to another screen as it
     * is.
     */
    private LivenessInfoEntity data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public LivenessInfoEntity getData() {
        return data;
    }

    public void setData(LivenessInfoEntity data) {
        this.data = data;
    }
}
