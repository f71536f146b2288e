/*
 * Sends the ID card check through AuthRequester and turns each reply into exactly one listener
 * call. answer tests these cases in order: an empty or network-error reply, unparsable JSON, a
 * failed request, missing data and a rejected photo code. Any of them leads to onFailed. Otherwise
 * the parsed fields go into a new IdCardInfo passed to onSuccess. The listener must not be null,
 * since every branch calls it without a check.
 */
package com.velletix.idverification.core;

import android.text.TextUtils;

import com.velletix.idverification.interf.OcrCheckListener;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.net.AuthRequester;
import com.velletix.idverification.net.JsonUtils;
import com.velletix.idverification.ocr.entity.IdCardBean;
import com.velletix.idverification.ocr.entity.IdCardInfo;
import com.velletix.idverification.ocr.utils.DataUtils;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.Loggers;

/**
 * 身份证的联网识别：把检测到的身份证图片发给服务端，应答(IdCardBean)转成 IdCardInfo 交给
 * OcrCheckListener，在请求线程回调
 */
public class OcrCheckRequest {

    public static void checkIdCardInfo(String memberId, String terminalId, String license, String photo,
                                       String reqTime, String productType, String name, String cardNo,
                                       String packageName, final OcrCheckListener listener) {
        AuthRequester.requestIdCardCheck(memberId, terminalId, license, photo, reqTime, productType, name, cardNo,
                packageName, new ResponseCallback() {
                    @Override
                    public void responseResult(String result) {
                        answer(result, listener);
                    }
                });
    }

    private static void answer(String result, OcrCheckListener listener) {
        // Tested before parsing, so an empty reply or one that CompareUtils.isNetError flags
        // becomes C0008 rather than a parse error.
        if (TextUtils.isEmpty(result) || CompareUtils.isNetError(result)) {
            listener.onFailed("C0008", "网络异常，请稍后重试");
            return;
        }
        IdCardBean bean;
        try {
            bean = (IdCardBean) JsonUtils.fromJson(result, IdCardBean.class);
        } catch (Exception e) {
            Loggers.e(e);
            listener.onFailed("C0007", "数据处理异常");
            return;
        }
        IdCardBean.DataBean data = bean.getData();
        // The server's own error code and message come first and are passed on before data is
        // looked at.
        if (!bean.isSuccess()) {
            listener.onFailed(bean.getErrorCode(), bean.getErrorMsg());
        } else if (data == null) {
            listener.onFailed("C0007", "数据处理异常");
        } else if (!CompareUtils.isPhotoSuccess(data.getCode())) {
            listener.onFailed(data.getCode(), data.getDesc());
        } else {
            IdCardInfo info = new IdCardInfo();
            info.setIdcard_name(data.getId_name());
            info.setIdcard_number(data.getId_no());
            info.setIdcard_gender(data.getGender());
            info.setIdcard_nation(data.getNation());
            info.setIdcard_birthday(data.getBirth());
            info.setIdcard_address(data.getAddress());
            info.setIdcard_authority(data.getIssuingAuthority());
            // valid_date is set only when an issuing date is present, as the two converted dates
            // joined by '-'. Without an issuing date it stays unset.
            if (!TextUtils.isEmpty(data.getIssuingDate())) {
                info.setValid_date(DataUtils.getDatePointStr(data.getIssuingDate()) + "-"
                        + DataUtils.getDatePointStr(data.getExpiryDate()));
            }
            listener.onSuccess(info);
        }
    }
}
