/*
 * Serializable result that pairs the ID card data with the liveness-check data; Java serialization
 * of it succeeds only if both held objects are themselves serializable. toString prints the
 * liveness data first, then the card data, in a brace-wrapped form.
 */
package com.velletix.idverification.entity;

import com.velletix.idverification.facecheck.entity.LivenessInfoEntity;

import java.io.Serializable;

/**
 * 身份证页面返回实体
 */
public class VelleTixIdVerificateEntity implements Serializable{

    //身份证图片信息
    private IdCardInfoEntity idCardInfo;
    //活体检测信息
    private LivenessInfoEntity livenessInfo;

    public IdCardInfoEntity getIdCardInfo() {
        return idCardInfo;
    }

    public LivenessInfoEntity getLivenessInfo() {
        return livenessInfo;
    }

    public void setIdCardInfo(IdCardInfoEntity idCardInfo) {
        this.idCardInfo = idCardInfo;
    }

    public void setLivenessInfo(LivenessInfoEntity livenessInfo) {
        this.livenessInfo = livenessInfo;
    }

    @Override
    public String toString() {
        return "{" +
                "livenessInfo=" + livenessInfo +
                ", idCardInfo=" + idCardInfo +
                '}';
    }
}
