/*
 * Static helpers for the OCR flow. One sends a recognized ID card's name, number and photo for an
 * online check, and the others relay results to the listener registered on XYOCR. checkPhotoInfo
 * first signals that the online check has begun, then passes the request, with member, terminal
 * and license values read from shared preferences, to OcrCheckRequest. Each relay method reads the
 * listener at call time and does nothing when none is set.
 */
package com.velletix.idverification.ocr;

import android.content.Context;

import com.velletix.idverification.core.OcrCheckRequest;
import com.velletix.idverification.interf.OcrCheckListener;
import com.velletix.idverification.ocr.config.GlobalConfig;
import com.velletix.idverification.ocr.entity.IdCardInfo;
import com.velletix.idverification.ocr.interf.OnOcrResultListener;
import com.velletix.idverification.ocr.utils.DataUtils;
import com.velletix.idverification.utils.SharedPreUtils;

public class InitCommon {

    public static void checkPhotoInfo(Context context, String name,
                                        String cardNo, String photo,OcrCheckListener listener) {

        // Fires before the request is built, so the listener is told the check has begun even if
        // the request then fails.
        setOnlineCheckBegin();

        OcrCheckRequest.checkIdCardInfo(
                SharedPreUtils.getMemberId(context),
                SharedPreUtils.getTerminalId(context),
                SharedPreUtils.getLicense(context),
                photo,
                DataUtils.getCurrentDate(),
                GlobalConfig.productType,
                name,   //身份证姓名
                cardNo, //身份证号码
                DataUtils.getPackageName(context), listener);
    }

    /**
     * The listener is looked up on each call, so a listener set or cleared after the check started
     * still decides whether anyone is notified.
     */
    public static void setSucessCallBack(String memberId, String randomToken, IdCardInfo idCardInfo) {
        OnOcrResultListener listener = XYOCR.getInstents().getOnOcrResultListener();
        if (listener != null) {
            listener.onSuccess(memberId, randomToken, idCardInfo);
        }
    }

    public static void setFailedCallBack(String errorCode, String errorMsg) {
        OnOcrResultListener listener = XYOCR.getInstents().getOnOcrResultListener();
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
    }

    public static void setOnlineCheckBegin() {
        OnOcrResultListener listener = XYOCR.getInstents().getOnOcrResultListener();
        if (listener != null) {
            listener.onOnlineCheckBegin();
        }
    }
}
