/*
 * Entry point for the identity-verification SDK, kept as a single shared instance that holds
 * merchant credentials, option flags and the caller's callback. A start call first validates the
 * activity, credentials, order number, face model file and camera, and stops with an error if any
 * check fails. Otherwise it shows a progress dialog and requests a license check. The license
 * result is posted to a main-looper Handler, which parses it and, on success, asks
 * AgreementManager for user consent. Consent saves the credentials and opens the verification and
 * result screens. init must run before either start method, or checkRule rejects the empty
 * credentials; setters return the shared instance so calls can be chained.
 */
package com.velletix.idverification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velletix.idverification.net.AuthRequester;
import com.velletix.idverification.net.JsonUtils;
import com.velletix.idverification.agreement.AgreementManager;
import com.velletix.idverification.callback.VerificationCallback;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.config.ModelConfig;
import com.velletix.idverification.facecheck.config.XYIDVerificationLivenessActionType;
import com.velletix.idverification.facecheck.util.ProgressDialog;
import com.velletix.idverification.interf.OnVerificateCallback;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.ocr.entity.CheckRulesEntity;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.DataUtils;
import com.velletix.idverification.utils.FileUtils;
import com.velletix.idverification.utils.Loggers;
import com.velletix.idverification.utils.PermissionUtil;
import com.velletix.idverification.utils.SharedPreUtils;
import com.velletix.idverification.utils.UUIDS;
import com.velletix.idverification.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 身份认证SDK入口
 */
public class XYIdverificationSDK {

    /**
     * Created lazily by getInstance; every setter returns this same object rather than `this`.
     */
    private static XYIdverificationSDK xyIdverificationSDK = null;

    /**
     * Held weakly so the long-lived singleton does not keep a finished Activity alive; every use
     * must allow for get() returning null.
     */
    private WeakReference<Activity> weakReference = null;
    private boolean showResult = true;//是否显示结果页
    private boolean playSound = true;//是否播放声音
    private ProgressDialog dialog;
    private OnVerificateCallback listener;
    private boolean debug = false;
    private boolean openRiskRecognition = false;
    private boolean takePhoto;
    private boolean editable;
    private boolean identityVerification;


    /**
     * These default to empty strings, so checkRule fails with the merchant-number error until init
     * supplies non-empty values.
     */
    private String memberId = "";
    private String terminalId = "";
    private String license = "";
    /**
     * Overwritten on each start call and persisted only after the license and agreement checks
     * both pass.
     */
    private String transId = "";
    private String backUrl = "";

    private XYIdverificationSDK() {
    }

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both passed the outer test from creating two instances.
     */
    public static XYIdverificationSDK getInstance() {
        if (xyIdverificationSDK == null) {
            synchronized (XYIdverificationSDK.class) {
                if (xyIdverificationSDK == null) {
                    xyIdverificationSDK = new XYIdverificationSDK();
                }
            }
        }
        return xyIdverificationSDK;
    }

    /**
     * 主动活体认证入口
     * @param activity activity
     * @param transId 订单号
     * @param listener 回调接口
     */
    public void startActiveVerify(Activity activity, String transId, OnVerificateCallback listener) {
        // An empty mode string is used for active liveness and "passive" for passive; both then
        // follow the same startScan path.
        ConfigUrls.setVerifyMode("");
        startScan(activity, transId, listener);
    }

    /**
     * 被动活体认证入口
     * @param activity activity
     * @param transId 订单号
     * @param listener 回调接口
     */
    public void startPassiveVerify(Activity activity, String transId, OnVerificateCallback listener) {
        ConfigUrls.setVerifyMode("passive");
        startScan(activity, transId, listener);
    }

    /**
     * 初始化
     * @param memberId 商户号
     * @param terminalId 终端号
     * @param license 密钥
     */
    public void init(String memberId, String terminalId, String license) {
        // Kept in fields for checkRule and checkLicense, and also handed to
        // IdVerifyNavigator.saveInfo.
        this.memberId = memberId;
        this.terminalId = terminalId;
        this.license = license;
        IdVerifyNavigator.saveInfo(memberId, terminalId, license);
    }

    /**
     * 是否显示结果界面
     * @param showResult 认证界面认证完成是否继续显示结果界面(true显示，false不显示)
     */
    public XYIdverificationSDK setShowResult(boolean showResult) {
        this.showResult = showResult;
        return xyIdverificationSDK;
    }

    /**
     * 是否播放声音
     * @param playSound 认证结果是否播放语音(true播，false不播)
     */
    public XYIdverificationSDK setPlaySound(boolean playSound) {
        this.playSound = playSound;
        return xyIdverificationSDK;
    }

    /**
     * 是否使用风险识别系统
     * @param openRiskRecognition 是否使用风险识别系统(true是，false否)
     */
    public XYIdverificationSDK setOpenRiskRecognition(boolean openRiskRecognition) {
        this.openRiskRecognition = openRiskRecognition;
        return xyIdverificationSDK;
    }

    /**
     * 设置调试模式
     * @param debug 是否开启调试(true开启，false关闭)
     */
    public XYIdverificationSDK setDebug(boolean debug) {
        this.debug = debug;
        return xyIdverificationSDK;
    }

    /**
     * 设置认证回调地址
     * @param backUrl 回调地址
     */
    public XYIdverificationSDK setBackUrl(String backUrl) {
        // Stored in ConfigUrls and locally, so getBackUrl returns the last value set.
        ConfigUrls.setBackUrl(backUrl);
        this.backUrl = backUrl;
        return xyIdverificationSDK;
    }

    /**
     * 设置活体类型
     * @param type XYIDVerificationLivenessActionType
     */
    public XYIdverificationSDK setLivenessActionType(XYIDVerificationLivenessActionType type) {
        ConfigUrls.setActionType(type);
        return xyIdverificationSDK;
    }

    /**
     * 设置是否可拍照
     * @param takePhoto 是否可拍照(true允许拍照，false禁止拍照)
     */
    public XYIdverificationSDK setTakePhoto(boolean takePhoto) {
        this.takePhoto = takePhoto;
        return xyIdverificationSDK;
    }

    /**
     * 设置认证结果页是否可编辑
     * @param editable true 可编辑，false 不可编辑
     */
    public XYIdverificationSDK setEditable(boolean editable) {
        this.editable = editable;
        return xyIdverificationSDK;
    }

    /**
     * 是否是身份验证点击来的
     * @param identityVerification 是否身份验证
     */
    public XYIdverificationSDK setIdentityVerification(boolean identityVerification) {
        this.identityVerification = identityVerification;
        return xyIdverificationSDK;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isOpenRiskRecognition() {
        return openRiskRecognition;
    }

    public boolean isTakePhoto() {
        return takePhoto;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isIdentityVerification() {
        return identityVerification;
    }

    /**
     * Returns the listener from the most recent start call, or null if no start has happened yet.
     */
    public OnVerificateCallback getVerificateCallback() {
        return listener;
    }

    /**
     * Listener and transId are recorded before checkRule because checkRule reads transId; a failed
     * check returns before the dialog is shown, so no dialog is left open.
     */
    private void startScan(Activity context, String transId, OnVerificateCallback listener) {
        this.listener = listener;
        this.transId = transId;
        weakReference = new WeakReference<>(context);
        ConfigUrls.setSerial(Utils.getSerial());
        if (!checkRule()) {
            return;
        }
        showProgressDialog();
        FileUtils.checkDir(weakReference.get());
        checkLicense(memberId, terminalId, license);
    }

    /**
     * Conditions are tested in a fixed order and only the first failure is reported; for example,
     * with both memberId and transId empty, only the merchant-number error appears.
     */
    private boolean checkRule() {
        boolean bool = true;
        if (weakReference == null || weakReference.get() == null) {
            IdVerifyNavigator.showError("", "初始化SDK失败，Activity不能为空");
            bool = false;
        } else if (TextUtils.isEmpty(memberId)) {
            IdVerifyNavigator.showError("", "初始化SDK失败，商户号不能为空");
            bool = false;
        } else if (TextUtils.isEmpty(terminalId)) {
            IdVerifyNavigator.showError("", "初始化SDK失败，终端号terminalId不能为空");
            bool = false;
        } else if (TextUtils.isEmpty(license)) {
            IdVerifyNavigator.showError("", "初始化SDK失败，license不能为空");
            bool = false;
        } else if (TextUtils.isEmpty(transId)) {
            IdVerifyNavigator.showError("", "初始化SDK失败，订单号transId不能为空");
            bool = false;
        } else if (!checkFaceModel()) {
            bool = false;
        } else if (!PermissionUtil.isCameraUseable()) {
            IdVerifyNavigator.showError("", "");
            bool = false;
        }
        return bool;
    }

    /**
     * Existence is checked before legality, so a missing file reports only "模型文件不存在".
     */
    private boolean checkFaceModel() {
        boolean modelLegal = true;
        if (!FileUtils.isModelExists(weakReference.get(), ModelConfig.MODEL_FILE)) {
            IdVerifyNavigator.showError("", "模型文件不存在");
            modelLegal = false;
        } else if (!FileUtils.isModelLegal(weakReference.get(), ModelConfig.MODEL_FILE)) {
            IdVerifyNavigator.showError("", "模型文件不合法");
            modelLegal = false;
        }
        return modelLegal;
    }

    /**
     * An existing dialog is reused; a new one is bound to the current activity only when none
     * exists. Exceptions are logged rather than thrown, so the license request still goes out if
     * the dialog fails.
     */
    private void showProgressDialog() {
        try {
            if (dialog == null && weakReference != null && weakReference.get() != null) {
                dialog = new ProgressDialog(weakReference.get());
            }
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.showProgress();
            }
        } catch (Exception e) {
            Loggers.e(e);
        }
    }

    /**
     * The field is cleared so the next start builds a dialog on that call's activity instead of
     * reusing one tied to an earlier activity.
     */
    private void cancelProgressDialog() {
        try {
            if (dialog != null) {
                dialog.dismissProgress();
                dialog = null;
            }
        } catch (Exception e) {
            Loggers.e(e);
        }
    }

    public Context getGlobalContext() {
        return weakReference == null ? null : weakReference.get();
    }

    /**
     * Bound to the main looper so the license result is handled on the UI thread, where the dialog
     * is dismissed and screens are opened. Only messages with what == 1 are processed.
     */
    private Handler handlerCheck = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String resultStr = msg.getData().getString("check_license_result");
                Loggers.d("resultStr：" + resultStr);
                // An empty result, a network error, a parse failure, success false and data false
                // all lead to dealCheckFail; only success with data true goes on to the agreement
                // check. Entity error codes are passed on only when parsing succeeded.
                if (TextUtils.isEmpty(resultStr)) {
                    dealCheckFail("", "");
                } else if (CompareUtils.isNetError(resultStr)) {
                    dealCheckFail("", "");
                } else {
                    try {
                        // A JSONException for input that is not a JSON object is caught below and
                        // reported as a failure with empty code and message.
                        JSONObject object = new JSONObject(resultStr);
                        CheckRulesEntity entity = (CheckRulesEntity) JsonUtils.fromJson(object.toString(), CheckRulesEntity.class);
                        if (entity.isSuccess()) {
                            if (!entity.isData()) {
                                dealCheckFail(entity.getErrorCode(), entity.getErrorMsg());
                            } else {
                                checkAgrement();
                            }
                        } else {
                            dealCheckFail(entity.getErrorCode(), entity.getErrorMsg());
                        }
                    } catch (Throwable e) {
                        Loggers.e(e);
                        dealCheckFail("", "");
                    }
                }
            }
        }

    };

    private void checkLicense(String memberId, String terminalId, String license) {
        // The host app's package name is sent with the three credentials; the raw response string
        // goes to sendCheckMsg.
        AuthRequester.requestLicense(memberId, terminalId, license, DataUtils.getPackageName(weakReference.get()), new ResponseCallback() {
            @Override
            public void responseResult(String result) {
                // Handing off through the Handler means the result is processed on the main thread
                // whatever thread calls back.
                sendCheckMsg(1, result);
            }
        });
    }
    
    private void checkAgrement() {
        // requestAgreement is issued with the merchant, the "FACE_CHECK" type and the device UUID
        // before checkAgreement registers the callback that reports the user's decision.
        AgreementManager.getInstance().requestAgreement(memberId, "FACE_CHECK", "", UUIDS.buidleID(weakReference.get()).getUuid());
        AgreementManager.getInstance().checkAgreement(weakReference.get(), new VerificationCallback() {
            @Override
            public void onSuccess(String code, String msg) {
                dealCheckSuccess();
            }

            @Override
            public void onFail(String code, String msg) {
                dealCheckFail(code, msg);
            }
        });
    }

    /**
     * Closes the progress dialog before reporting, on every failure path.
     */
    private void dealCheckFail(String code, String msg) {
        cancelProgressDialog();
        IdVerifyNavigator.showError(code, msg);
    }

    /**
     * The context is read before the other steps. Credentials are written to shared preferences
     * only here, after both the license and agreement checks succeed, and then the verification
     * and result screens are opened one after the other.
     */
    private void dealCheckSuccess() {
        Context context = weakReference.get();
        cancelProgressDialog();
        ConfigUrls.saveTransId(transId);
        SharedPreUtils.saveMemberId(context, memberId);
        SharedPreUtils.saveTerminalId(context, terminalId);
        SharedPreUtils.saveLicense(context, license);
        IdVerifyNavigator.openVerification(context, transId);
        IdVerifyNavigator.openResult(context);
    }

    private void sendCheckMsg(int what, String result) {
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        // This key must match the one read in handlerCheck.handleMessage, or the handler sees an
        // empty result and reports failure.
        bundle.putString("check_license_result", result);
        message.setData(bundle);
        handlerCheck.sendMessage(message);
    }

}
