/*
 * Single-method callback through which the verification flow hands its outcome to the caller.
 */
package com.velletix.idverification.interf;

import com.velletix.idverification.entity.VelleTixIdVerificateEntity;

/**
 * 认证结果回调：结果码、结果描述，成功时带身份证和活体信息
 */
public interface OnVerificateCallback {

    void callBack(String responseCode, String responseDesc, VelleTixIdVerificateEntity entity);
}
