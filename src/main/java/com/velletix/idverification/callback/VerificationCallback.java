package com.velletix.idverification.callback;

/**
 * 认证流程步骤的结果回调：code 与 msg 为错误码及其说明.
 */
public interface VerificationCallback {

    void onSuccess(String code, String msg);

    void onFail(String code, String msg);
}
