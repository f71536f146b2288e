/*
 * Read-only model of the active comparison reply. The top-level fields describe the request
 * itself, and DataBean carries the comparison's own code, description and similarity. The
 * similarity is a string, so callers must parse it before comparing it as a number.
 */
package com.velletix.idverification.facecheck.entity;

/**
 * 有源人像比对(活体照片与姓名、身份证号)的应答：请求是否成功，data 为比对结果码、描述和相似度，
 * 失败时带错误码和说明
 */
public class ActiveResponseEntity {

    private boolean success;
    private String errorCode;
    private String errorMsg;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Filled from the reply's data object; all three of its values are kept as strings.
     */
    public static class DataBean {
        private String code;
        private String desc;
        //相似度(0-100)
        private String similarity;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public String getSimilarity() {
            return similarity;
        }
    }
}
