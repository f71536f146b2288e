/*
 * Static routing for the outcome of ID-card capture. onResult stores the card in ConfigUrls and,
 * if the context registered through setResultContext is still alive, opens RecognizeResultActivity
 * from it. The failure, cancel and error outcomes all go to IdVerifyNavigator.showError, each with
 * its own code and message.
 */
package com.velletix.idverification.own;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velletix.idverification.IdVerifyNavigator;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;
import com.velletix.idverification.own.ui.RecognizeResultActivity;
import com.velletix.idverification.utils.Loggers;

import java.lang.ref.WeakReference;

/**
 * 身份证采集页(IdCardActivity)的结果去处：采集到的身份证经 ConfigUrls 交给认证流程的下一步
 * (识别结果页 RecognizeResultActivity)，失败、取消和出错经 IdVerifyNavigator.showError 回到调用方
 */
public class OcrResultHolder {

    private static final String TAG = "OcrResultHolder";

    /** 认证流程接着走的页面，由 IdVerifyNavigator.openResult 设定 */
    private static WeakReference<Context> resultContext;

    public static void setResultContext(Context context) {
        // Held weakly so the registered page can still be garbage-collected. Once it is, onResult
        // stores the card but starts nothing.
        resultContext = new WeakReference<>(context);
    }

    /**
     * 两面都已采集
     */
    public static void onResult(VelletixOcrIdCardCallBackDate.IdCardInfo idCardInfo) {
        ConfigUrls.setIdCardInfo(idCardInfo);
        Context context = resultContext != null ? resultContext.get() : null;
        Loggers.i(TAG, "onResult: next=" + context);
        if (context != null) {
            Intent intent = new Intent(context, RecognizeResultActivity.class);
            // Starting an activity from a context that is not an Activity, such as the application
            // context, requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void onFailed(String code, String msg) {
        IdVerifyNavigator.showError(code, msg);
    }

    public static void onCancel() {
        IdVerifyNavigator.showError("C0005", "用户取消操作");
    }

    /**
     * 采集页因未获授权等原因无法继续
     */
    public static void onError() {
        // The only outcome sent with an empty result code.
        IdVerifyNavigator.showError("", "请您确认是否已经授权!");
    }
}
