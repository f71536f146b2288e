/*
 * A mutable result for one scanned face, handed from XYOCR to the success callback.
 * XYOCR.checkCard sets idcard_side and then only the bitmap for that side, front or back, so the
 * other bitmap stays null on the same object. The text fields arrive already filled from the
 * recognition request. No setter validates or normalises its value.
 */
package com.velletix.idverification.ocr.entity;

import android.graphics.Bitmap;

/**
 * 一面身份证的识别结果：面别("front"/"back")、这一面的信息和图片
 */
public class IdCardInfo {

    /**
     * Set by XYOCR.checkCard to "front" or "back" from the scanned card type, not from the server
     * answer.
     */
    private String idcard_side;
    private String idcard_name;
    private String idcard_number;
    private String idcard_gender;
    private String idcard_nation;
    private String idcard_birthday;
    private String idcard_address;
    private String idcard_authority;
    /** 签发日期和截止日期，yyyy.MM.dd-yyyy.MM.dd */
    private String valid_date;
    /**
     * The setter stores the reference, not a copy, so the scanned bitmap stays alive as long as
     * this object does.
     */
    private Bitmap idcard_front_image;
    /**
     * Null whenever the object describes the front face.
     */
    private Bitmap idcard_back_image;

    public String getIdcard_side() {
        return idcard_side;
    }

    public void setIdcard_side(String idcard_side) {
        this.idcard_side = idcard_side;
    }

    public String getIdcard_name() {
        return idcard_name;
    }

    public void setIdcard_name(String idcard_name) {
        this.idcard_name = idcard_name;
    }

    public String getIdcard_number() {
        return idcard_number;
    }

    public void setIdcard_number(String idcard_number) {
        this.idcard_number = idcard_number;
    }

    public String getIdcard_gender() {
        return idcard_gender;
    }

    public void setIdcard_gender(String idcard_gender) {
        this.idcard_gender = idcard_gender;
    }

    public String getIdcard_nation() {
        return idcard_nation;
    }

    public void setIdcard_nation(String idcard_nation) {
        this.idcard_nation = idcard_nation;
    }

    public String getIdcard_birthday() {
        return idcard_birthday;
    }

    public void setIdcard_birthday(String idcard_birthday) {
        this.idcard_birthday = idcard_birthday;
    }

    public String getIdcard_address() {
        return idcard_address;
    }

    public void setIdcard_address(String idcard_address) {
        this.idcard_address = idcard_address;
    }

    public String getIdcard_authority() {
        return idcard_authority;
    }

    public void setIdcard_authority(String idcard_authority) {
        this.idcard_authority = idcard_authority;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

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
