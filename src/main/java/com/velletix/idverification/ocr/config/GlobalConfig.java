package com.velletix.idverification.ocr.config;

/**
 * 身份证识别的固定配置
 */
public class GlobalConfig {

    /** 联网识别身份证的产品类型 */
    public static final String productType = "ID_CARD_OCR";
}
