package com.velletix.idverification.interf;

import com.velletix.idverification.ocr.entity.IdCardInfo;

/**
 * 身份证联网识别(OcrCheckRequest)的应答，在请求线程回调
 */
public interface OcrCheckListener {

    /**
     * 服务端识别出的证件信息
     */
    void onSuccess(IdCardInfo idCardInfo);

    /**
     * 识别失败：结果码和说明
     */
    void onFailed(String code, String msg);
}
