/*
 * Builds the objects that the pages and the caller's callback receive: a server comparison answer
 * is turned into a liveness answer, liveness fields go into a LivenessInfoEntity, and the final
 * verification result joins the ID-card recognition result kept by ConfigUrls with liveness info.
 * It also supplies the fixed list of gender labels for the gender wheel.
 */
package com.velletix.idverification.utils;

import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.entity.IdCardInfoEntity;
import com.velletix.idverification.entity.VelleTixIdVerificateEntity;
import com.velletix.idverification.facecheck.entity.ActiveResponseEntity;
import com.velletix.idverification.facecheck.entity.LivenessInfoEntity;
import com.velletix.idverification.facecheck.entity.LivenessResponseEntity;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 组装页面和回调用的数据：服务端应答转成页面用的实体，认证结果组装成回传给调用方的实体
 */
public class CombinDataUtils {

    /**
     * 有源比对的应答转成人像比对应答：成功标志和错误信息照搬，相似度作为分数
     */
    public static LivenessResponseEntity coverActiveLivenessInfo(ActiveResponseEntity activeResponse) {
        // Success flag, error code and message are copied as they are; when the answer has no data
        // the result carries no liveness info.
        LivenessResponseEntity livenessResponse = new LivenessResponseEntity();
        livenessResponse.setSuccess(activeResponse.isSuccess());
        livenessResponse.setErrorCode(activeResponse.getErrorCode());
        livenessResponse.setErrorMsg(activeResponse.getErrorMsg());
        ActiveResponseEntity.DataBean data = activeResponse.getData();
        if (data != null) {
            // Similarity becomes the score, while the comparison's own code and description carry
            // over.
            livenessResponse.setData(combinLivenessInfo(data.getSimilarity(), data.getCode(), data.getDesc()));
        }
        return livenessResponse;
    }

    /**
     * 活体检测结果
     *
     * @param score 分数
     * @param code  结果码
     * @param desc  描述
     */
    public static LivenessInfoEntity combinLivenessInfo(String score, String code, String desc) {
        LivenessInfoEntity livenessInfo = new LivenessInfoEntity();
        livenessInfo.setScore(score);
        livenessInfo.setCode(code);
        livenessInfo.setDesc(desc);
        return livenessInfo;
    }

    /**
     * 回传给调用方的认证结果：核对后的身份证信息(ConfigUrls 保存的识别结果，含正反面照)和活体检测信息
     */
    public static VelleTixIdVerificateEntity combinIdVerificationData(LivenessInfoEntity livenessInfo) {
        IdCardInfoEntity idCardInfoEntity = new IdCardInfoEntity();
        // The ID fields, including the front and back images, come from the recognition result
        // held by ConfigUrls; when that is null the entity still gets an empty ID-card object
        // rather than null.
        VelletixOcrIdCardCallBackDate.IdCardInfo idCardInfo = ConfigUrls.getIdCardInfo();
        if (idCardInfo != null) {
            idCardInfoEntity.setName(idCardInfo.getName());
            idCardInfoEntity.setIdNumber(idCardInfo.getIdNumber());
            idCardInfoEntity.setGender(idCardInfo.getGender());
            idCardInfoEntity.setNation(idCardInfo.getNation());
            idCardInfoEntity.setBirthday(idCardInfo.getBirthday());
            idCardInfoEntity.setAddress(idCardInfo.getAddress());
            idCardInfoEntity.setAuthority(idCardInfo.getAuthority());
            idCardInfoEntity.setValidDate(idCardInfo.getValidDate());
            idCardInfoEntity.setIdcard_front_image(idCardInfo.getFrontImage());
            idCardInfoEntity.setIdcard_back_image(idCardInfo.getBackImage());
        }
        VelleTixIdVerificateEntity entity = new VelleTixIdVerificateEntity();
        entity.setIdCardInfo(idCardInfoEntity);
        // livenessInfo may be null, as the no-argument overload passes.
        entity.setLivenessInfo(livenessInfo);
        return entity;
    }

    /**
     * 性别选择的数据：下标 0 为男，1 为女
     */
    public static List<String> combinGenderData() {
        // A new list each call, so callers may change it; the order counts because
        // GenderPickerDialog.setData selects index 0 first.
        List<String> genders = new ArrayList<>();
        genders.add("男");
        genders.add("女");
        return genders;
    }

    /**
     * 回给调用方的认证数据：身份证信息取自识别结果(ConfigUrls)，还没有活体信息
     */
    public static VelleTixIdVerificateEntity combinIdVerificationData() {
        // Passes null, so the result's liveness info stays null.
        return combinIdVerificationData(null);
    }
}
