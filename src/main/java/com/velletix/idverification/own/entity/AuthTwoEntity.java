/*
 * Getter-only model of the two-factor check answer. The outer fields describe the request and
 * DataBean the name and ID-number match. Every field stays false or null until it is set.
 */
package com.velletix.idverification.own.entity;

/**
 * 身份二要素核验(姓名和身份证号)的应答
 */
public class AuthTwoEntity {

    private boolean success;
    private DataBean data;
    private String errorCode;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 核验结果：code 为 "0" 时姓名与身份证号一致，否则 desc 说明原因
     */
    public static class DataBean {

        private String code;
        private String desc;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
