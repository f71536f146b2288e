package com.velletix.idverification.facecheck.config;

/**
 * 活体检测的动作数
 */
public enum XYIDVerificationLivenessActionType {
    /** 三个动作 */
    XYIDVerificationLivenessThreeActions,
    /** 四个动作 */
    XYIDVerificationLivenessFourActions
}
