/*
 * Holds the parsed reply of the agreement search: a success flag, an error code and message, and a
 * DataBean with the merchant's switch and the agreements to sign. The class defines getters only,
 * so callers can read the fields but not set them.
 */
package com.velletix.idverification.agreement.agrementhttp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 协议查询的应答：商户的协议开关与需要签署的协议列表.
 */
public class AgrementEntity {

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
     * 随 Intent 传给协议弹窗.
     */
    public static class DataBean implements Serializable {

        /**
         * Both nested types are Serializable as well, because serializing DataBean also writes
         * merchantAgreement and every element of the list.
         */
        private MerchantAgreement merchantAgreement;
        private List<BaseAgreementsBean> baseAgreements;

        public MerchantAgreement getMerchantAgreement() {
            return merchantAgreement;
        }

        public List<BaseAgreementsBean> getBaseAgreements() {
            return baseAgreements;
        }

        /**
         * 商户的协议开关：openStatus 为 OPEN 时弹出协议.
         */
        public static class MerchantAgreement implements Serializable {

            private String openStatus;

            public String getOpenStatus() {
                return openStatus;
            }
        }

        /**
         * 一份协议：名称与页面地址.
         */
        public static class BaseAgreementsBean implements Serializable {

            private String agreementName;
            private String htmlAddress;

            public String getAgreementName() {
                return agreementName;
            }

            public String getHtmlAddress() {
                return htmlAddress;
            }
        }
    }
}
