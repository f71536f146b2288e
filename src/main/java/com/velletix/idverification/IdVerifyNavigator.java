package com.velletix.idverification;

import android.content.Context;

import com.velletix.idverification.interf.OnVerificateCallback;

/**
 * 认证流程的页面跳转和结果回传：各页面经这里打开下一步，结果经 XYIdverificationSDK 保存的
 * OnVerificateCallback 回到调用方
 */
public class IdVerifyNavigator {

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
        OnVerificateCallback callback = XYIdverificationSDK.getInstance().getVerificateCallback();
        if (callback != null) {
            callback.callBack(code, msg, null);
        }
    }

    /**
     * license 和协议校验通过后打开身份证采集页(IdCardActivity)，带上 saveInfo 保存的信息和订单号。
     * 采集页面接入构建后在此打开
     */
    public static void openVerification(Context context, String transId) {
    }

    /**
     * 身份证采集的结果交给认证流程的下一步(识别结果页)。采集页面接入构建后在此接上
     */
    public static void openResult(Context context) {
    }
}
