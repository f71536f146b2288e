/*
 * Keeps one verification's settings in static fields shared by the whole process: the server base
 * URL, mode, callback URL, order number, serial, liveness action type and ID card result. Each
 * value stays until it is overwritten. A new verification must set every one again, or it reads
 * the previous run's values.
 */
package com.velletix.idverification.config;

import com.velletix.idverification.facecheck.config.XYIDVerificationLivenessActionType;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;

/**
 * The SDK's settings for one verification: the server it talks to and what the flow carries.
 */
public class ConfigUrls {

    /**
     * Default base URL used until setRequestUrl is called; it already ends with '/'.
     */
    private static String requestUrl = "https://idverification.velletix.example/";
    /** 认证模式：主动或被动(passive)人像比对 */
    private static String verifyMode = "";
    /** 认证结果回调地址 */
    private static String backUrl = "";
    /** 订单号 */
    private static String bizNo = "";
    /** 本次认证的流水号 */
    private static String serial = "";
    /**
     * Stays null until setActionType is called.
     */
    private static XYIDVerificationLivenessActionType actionType;
    /** 身份证识别结果，采集页写入，识别结果页读取和修改 */
    private static VelletixOcrIdCardCallBackDate.IdCardInfo idCardInfo;

    /**
     * The verification server's base URL, ending with '/'.
     */
    public static String getRequestUrl() {
        return requestUrl;
    }

    public static void setRequestUrl(String url) {
        requestUrl = url.endsWith("/") ? url : url + "/";
    }

    public static void setVerifyMode(String mode) {
        verifyMode = mode;
    }

    /**
     * 人像比对模式，即认证入口设置的认证模式
     */
    public static String getPortraitMode() {
        return verifyMode;
    }

    public static void setBackUrl(String url) {
        backUrl = url;
    }

    public static String getCallBackUrl() {
        return backUrl;
    }

    /**
     * The transId is stored as bizNo, which getBizNo returns.
     */
    public static void saveTransId(String transId) {
        bizNo = transId;
    }

    /**
     * 订单号，即认证入口传入的 transId
     */
    public static String getBizNo() {
        return bizNo;
    }

    public static void setSerial(String serialNo) {
        serial = serialNo;
    }

    public static String getSerial() {
        return serial;
    }

    public static void setActionType(XYIDVerificationLivenessActionType type) {
        actionType = type;
    }

    public static XYIDVerificationLivenessActionType getActionType() {
        return actionType;
    }

    /**
     * Only the reference is stored, so every caller of getIdCardInfo shares this same object and
     * sees changes made through it.
     */
    public static void setIdCardInfo(VelletixOcrIdCardCallBackDate.IdCardInfo info) {
        idCardInfo = info;
    }

    public static VelletixOcrIdCardCallBackDate.IdCardInfo getIdCardInfo() {
        return idCardInfo;
    }
}
