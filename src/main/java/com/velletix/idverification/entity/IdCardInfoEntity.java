/*
 * Collects the ID card fields and both card images for the verification result. The text fields
 * have only setters. The two Bitmaps are transient, so Java serialization and any serializer that
 * honors transient leave them out.
 */
package com.velletix.idverification.entity;

import android.graphics.Bitmap;

/**
 * 认证结果中的身份证信息：核对后的证件字段和正反面照。图片不进 JSON(transient)，返回给调用方时另转为 Base64
 */
public class IdCardInfoEntity {

    //姓名
    private String name;
    //身份证号
    private String idNumber;
    //性别
    private String gender;
    //民族
    private String nation;
    //出生日期
    private String birthday;
    //住址
    private String address;
    //签发机关
    private String authority;
    //有效期限，签发日期-截止日期
    private String validDate;
    //身份证正面照
    private transient Bitmap idcard_front_image;
    //身份证反面照
    private transient Bitmap idcard_back_image;

    public Bitmap getIdcard_front_image() {
        return idcard_front_image;
    }

    /**
     * Only the Bitmap reference is kept, not a copy, so the caller must not recycle it while this
     * object is still in use.
     */
    public void setIdcard_front_image(Bitmap idcard_front_image) {
        this.idcard_front_image = idcard_front_image;
    }

    public Bitmap getIdcard_back_image() {
        return idcard_back_image;
    }

    public void setIdcard_back_image(Bitmap idcard_back_image) {
        this.idcard_back_image = idcard_back_image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
