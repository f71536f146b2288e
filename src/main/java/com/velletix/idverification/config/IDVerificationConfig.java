package com.velletix.idverification.config;

import com.velletix.idverification.facecheck.config.XYIDVerificationLivenessActionType;

/**
 * The verification's settings as the liveness screen reads them.
 */
public class IDVerificationConfig {

    /**
     * @return the liveness action type the SDK was given (XYIdverificationSDK.setLivenessActionType)
     */
    public static XYIDVerificationLivenessActionType getLivenessActionType() {
        return ConfigUrls.getActionType();
    }
}
