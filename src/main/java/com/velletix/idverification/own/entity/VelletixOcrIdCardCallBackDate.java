/*
 * Container for the nested IdCardInfo, a mutable holder that keeps both faces of one card in a
 * single object. OcrResultHolder.onResult stores an instance through ConfigUrls.setIdCardInfo
 * before it opens RecognizeResultActivity. Unlike the per-face IdCardInfo in the ocr package, this
 * one has a slot for each image at once.
 */
package com.velletix.idverification.own.entity;

import android.graphics.Bitmap;

/**
 * 身份证识别回传数据
 */
public class VelletixOcrIdCardCallBackDate {

    /**
     * One card, both sides: the capture fills it side by side, the review reads and edits it.
     */
    public static class IdCardInfo {
        private String name;
        private String idNumber;
        private String gender;
        private String nation;
        private String birthday;
        private String address;
        private String authority;
        private String validDate;
        /**
         * The setter stores any string; nothing here limits it to particular values.
         */
        private String side;
        /**
         * The setters store references, not copies, so a bitmap changed elsewhere is also changed
         * here.
         */
        private Bitmap frontImage;
        private Bitmap backImage;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public void setIdNumber(String idNumber) {
            this.idNumber = idNumber;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAuthority() {
            return authority;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        /**
         * Issue and expiry dates joined by '-', e.g. "2015.03.01-2035.03.01".
         */
        public String getValidDate() {
            return validDate;
        }

        public void setValidDate(String validDate) {
            this.validDate = validDate;
        }

        public String getSide() {
            return side;
        }

        public void setSide(String side) {
            this.side = side;
        }

        public Bitmap getFrontImage() {
            return frontImage;
        }

        public void setFrontImage(Bitmap frontImage) {
            this.frontImage = frontImage;
        }

        public Bitmap getBackImage() {
            return backImage;
        }

        public void setBackImage(Bitmap backImage) {
            this.backImage = backImage;
        }
    }
}
