package com.velletix.idverification.entity;

import android.graphics.Bitmap;

/**
 * 认证结果中的身份证信息。图片不进 JSON(transient)，返回给调用方时另转为 Base64
 */
public class IdCardInfoEntity {

    //身份证正面照
    private transient Bitmap idcard_front_image;
    //身份证反面照
    private transient Bitmap idcard_back_image;

    public Bitmap getIdcard_front_image() {
        return idcard_front_image;
    }

    public void setIdcard_front_image(Bitmap idcard_front_image) {
        this.idcard_front_image = idcard_front_image;
    }

    public Bitmap getIdcard_back_image() {
        return idcard_back_image;
    }

    public void setIdcard_back_image(Bitmap idcard_back_image) {
        this.idcard_back_image = idcard_back_image;
    }
}
