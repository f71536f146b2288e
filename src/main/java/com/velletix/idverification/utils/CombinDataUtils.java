package com.velletix.idverification.utils;

import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.entity.IdCardInfoEntity;
import com.velletix.idverification.entity.VelleTixIdVerificateEntity;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 组装页面和回调用的数据
 */
public class CombinDataUtils {

    /**
     * 性别选择的数据：下标 0 为男，1 为女
     */
    public static List<String> combinGenderData() {
        List<String> genders = new ArrayList<>();
        genders.add("男");
        genders.add("女");
        return genders;
    }

    /**
     * 回给调用方的认证数据：身份证信息取自识别结果(ConfigUrls)，还没有活体信息。
     * 没有识别结果时身份证信息为 null
     */
    public static VelleTixIdVerificateEntity combinIdVerificationData() {
        VelleTixIdVerificateEntity entity = new VelleTixIdVerificateEntity();
        VelletixOcrIdCardCallBackDate.IdCardInfo info = ConfigUrls.getIdCardInfo();
        if (info != null) {
            IdCardInfoEntity idCardInfo = new IdCardInfoEntity();
            idCardInfo.setIdcard_front_image(info.getFrontImage());
            idCardInfo.setIdcard_back_image(info.getBackImage());
            entity.setIdCardInfo(idCardInfo);
        }
        return entity;
    }
}
