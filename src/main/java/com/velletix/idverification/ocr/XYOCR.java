package com.velletix.idverification.ocr;

/**
 * 身份证识别(OCR)的入口，单例
 */
public class XYOCR {

    private static XYOCR instents;

    private boolean debug;
    private String callBackUrl = "";

    private XYOCR() {
    }

    public static synchronized XYOCR getInstents() {
        if (instents == null) {
            instents = new XYOCR();
        }
        return instents;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }
}
