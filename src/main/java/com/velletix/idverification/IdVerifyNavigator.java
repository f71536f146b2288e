/*
 * Opens each step of the verification flow and sends results back to the caller. saveInfo stores
 * the merchant number, terminal number and license in static fields, which openVerification and
 * startFaceCheck later put into their intents, so saveInfo must run before them or empty strings
 * are sent. Each result method (success, failure, cancel, error, notify or event) ends in
 * returnResult, which passes a code, a description and any entity to the callback held by
 * XYIdverificationSDK.
 */
package com.velletix.idverification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.entity.VelleTixIdVerificateEntity;
import com.velletix.idverification.facecheck.ui.FaceCheckStart;
import com.velletix.idverification.interf.OnVerificateCallback;
import com.velletix.idverification.own.OcrResultHolder;
import com.velletix.idverification.own.ui.IdCardActivity;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.SharedPreUtils;

/**
 * 认证流程的页面跳转和结果回传：各页面经这里打开下一步，结果经 XYIdverificationSDK 保存的
 * OnVerificateCallback 回到调用方
 */
public class IdVerifyNavigator {

    /**
     * The success and cancel codes are fixed here; failure and error codes come from the callers.
     */
    private static final String CODE_SUCCESS = "00000";
    private static final String DESC_SUCCESS = "认证成功";
    private static final String CODE_CANCEL = "C0005";
    private static final String DESC_CANCEL = "用户取消操作";

    /**
     * These stay empty until saveInfo runs. Being static, they are shared by every caller for the
     * life of the process.
     */
    private static String memberId = "";
    private static String terminalId = "";
    private static String license = "";

    /**
     * 保存 SDK 初始化的商户号、终端号和 license，打开身份证采集页时带上
     */
    public static void saveInfo(String memberId, String terminalId, String license) {
        IdVerifyNavigator.memberId = memberId;
        IdVerifyNavigator.terminalId = terminalId;
        IdVerifyNavigator.license = license;
    }

    /**
     * 认证出错：结果码和说明回到调用方，不带认证数据
     */
    public static void showError(String code, String msg) {
        returnResult(code, msg, null);
    }

    /**
     * license 和协议校验通过后打开身份证采集页(IdCardActivity)，带上 saveInfo 保存的信息和订单号
     */
    public static void openVerification(Context context, String transId) {
        Intent intent = new Intent(context, IdCardActivity.class);
        intent.putExtra("orc_memberId", memberId);
        intent.putExtra("orc_terminalID", terminalId);
        intent.putExtra("orc_license", license);
        intent.putExtra("ocr_transId", transId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the application context; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 身份证采集的结果交给认证流程的下一步(识别结果页)：OcrResultHolder 从 context 接着走
     */
    public static void openResult(Context context) {
        // Nothing is started here; the context is only handed to OcrResultHolder, which carries
        // the flow on.
        OcrResultHolder.setResultContext(context);
    }

    /**
     * 认证成功：身份证和活体信息回到调用方
     */
    public static void returnSuccess(VelleTixIdVerificateEntity entity) {
        returnResult(CODE_SUCCESS, DESC_SUCCESS, entity);
    }

    /**
     * 认证失败：结果码、说明和已有的认证数据回到调用方
     */
    public static void returnFailure(String code, String desc, VelleTixIdVerificateEntity entity) {
        returnResult(code, desc, entity);
    }

    /**
     * 用户取消认证
     */
    public static void returnCancel(VelleTixIdVerificateEntity entity) {
        returnResult(CODE_CANCEL, DESC_CANCEL, entity);
    }

    /**
     * 结果页提交的认证成功，同 returnSuccess
     */
    public static void notifySuccess(VelleTixIdVerificateEntity entity) {
        returnSuccess(entity);
    }

    /**
     * 结果页提交的认证失败，同 returnFailure
     */
    public static void notifyFailure(String code, String desc, VelleTixIdVerificateEntity entity) {
        returnFailure(code, desc, entity);
    }

    /**
     * 活体流程的页面结束：广播关闭仍开着的活体页面
     */
    public static void onActivityFinished(Activity activity) {
        Intent intent = new Intent(CompareUtils.ACTION_CLOSE_PAGES);
        // setPackage limits the close broadcast to receivers in this app's own package.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    private static void returnResult(String code, String desc, VelleTixIdVerificateEntity entity) {
        // The callback is looked up each time a result is sent, so one set after the flow began
        // still receives it. With no callback set, the result is dropped.
        OnVerificateCallback callback = XYIdverificationSDK.getInstance().getVerificateCallback();
        if (callback != null) {
            callback.callBack(code, desc, entity);
        }
    }

    /**
     * 核对后开始活体检测(FaceCheckStart)：姓名和身份证号存起来给活体比对用，
     * image 为被动比对用的证件照 Base64，没有时为 null
     */
    public static void startFaceCheck(Context context, String idNo, String idName, String image) {
        // The name and ID number are saved before the activity starts so the face check can read
        // them back for comparison.
        SharedPreUtils.saveUserIdNo(context, idNo);
        SharedPreUtils.saveUserIdName(context, idName);
        // Unlike openVerification, no new-task flag is added, so the context passed in should be
        // an Activity.
        Intent intent = new Intent(context, FaceCheckStart.class);
        intent.putExtra("merchantID", memberId);
        intent.putExtra("terminalID", terminalId);
        // trans_id and tradeNo are read from ConfigUrls at call time, not taken from the transId
        // given to openVerification.
        intent.putExtra("trans_id", ConfigUrls.getBizNo());
        intent.putExtra("tradeNo", ConfigUrls.getSerial());
        intent.putExtra("ocr_photo", image);
        context.startActivity(intent);
    }

    /**
     * 重新采集身份证：再打开身份证采集页(IdCardActivity)
     */
    public static void startRecognize(Context context, String transId) {
        // This sends the same intent as the first collection, including the merchant info saved by
        // saveInfo.
        openVerification(context, transId);
    }

    /**
     * 流程中的事件(如 C0005 用户取消)连同已有的认证数据交给调用方的回调
     */
    public static void trackEvent(String code, String msg, VelleTixIdVerificateEntity entity) {
        returnResult(code, msg, entity);
    }
}
