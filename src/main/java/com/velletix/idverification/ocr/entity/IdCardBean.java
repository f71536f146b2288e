/*
 * Getter-only model of the card-recognition answer, in two layers: success, errorCode and errorMsg
 * describe the request, while DataBean describes the recognition. A caller has to check success
 * first and then DataBean's code, because a successful request can still carry a failed
 * recognition.
 */
package com.velletix.idverification.ocr.entity;

/**
 * 身份证识别的应答：请求是否成功，失败时带错误码和说明；data 为识别结果
 */
public class IdCardBean {

    private boolean success;
    private String errorCode;
    private String errorMsg;
    /**
     * Null until populated, so getData can return null.
     */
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
     * 识别结果：code 为 "0" 时识别成功，否则 desc 为原因。人像面带姓名到住址，国徽面带签发机关和
     * 有效期(yyyyMMdd，截止日期可为"长期")
     */
    public static class DataBean {
        /**
         * A String, so a success check against "0" needs equals, not ==.
         */
        private String code;
        private String desc;
        private String idCardSide;
        private String id_name;
        private String id_no;
        private String gender;
        private String nation;
        /** yyyy-MM-dd */
        private String birth;
        private String address;
        private String issuingAuthority;
        private String issuingDate;
        private String expiryDate;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public String getIdCardSide() {
            return idCardSide;
        }

        public String getId_name() {
            return id_name;
        }

        public String getId_no() {
            return id_no;
        }

        public String getGender() {
            return gender;
        }

        public String getNation() {
            return nation;
        }

        public String getBirth() {
            return birth;
        }

        public String getAddress() {
            return address;
        }

        public String getIssuingAuthority() {
            return issuingAuthority;
        }

        public String getIssuingDate() {
            return issuingDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
    }
}
