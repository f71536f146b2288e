package com.velletix.idverification.ocr.interf;

import com.velletix.idverification.ocr.entity.IdCardInfo;

/**
 * 身份证识别(XYOCR)的结果回调，在主线程回调
 */
public interface OnOcrResultListener {

    /**
     * 一面识别成功：idCardInfo 带这一面的信息、面别和图片
     */
    void onSuccess(String memberId, String transId, IdCardInfo idCardInfo);

    /**
     * 检测到身份证，开始联网识别
     */
    void onOnlineCheckBegin();

    /**
     * 识别失败：结果码和说明
     */
    void onFailed(String resultcode, String errorMsg);
}
