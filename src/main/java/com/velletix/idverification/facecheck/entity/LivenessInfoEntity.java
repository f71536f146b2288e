/*
 * Carries one liveness result between screens as a Parcelable and holds its string fields for
 * JSON. The parcel constructor and writeToParcel must handle the same fields in the same order:
 * code, desc, score, then image. Changing one without the other shifts every later field. The
 * image does travel in the parcel, even though JSON leaves it out.
 */
package com.velletix.idverification.facecheck.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活体检测结果：结果码、描述、比对分数和活体照片。照片不进 JSON(transient)，返回给调用方时另转为 Base64
 */
public class LivenessInfoEntity implements Parcelable {

    private String code;
    private String desc;
    private String score;
    private transient Bitmap image;

    public LivenessInfoEntity() {
    }

    protected LivenessInfoEntity(Parcel in) {
        code = in.readString();
        desc = in.readString();
        score = in.readString();
        // Uses Bitmap's class loader to rebuild the image; a null image written by writeParcelable
        // reads back as null.
        image = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LivenessInfoEntity> CREATOR = new Creator<LivenessInfoEntity>() {
        @Override
        public LivenessInfoEntity createFromParcel(Parcel in) {
            return new LivenessInfoEntity(in);
        }

        @Override
        public LivenessInfoEntity[] newArray(int size) {
            return new LivenessInfoEntity[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(desc);
        dest.writeString(score);
        dest.writeParcelable(image, flags);
    }
}
