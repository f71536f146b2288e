package com.velletix.idverification.facecheck.util;

import com.velletix.idverification.agreement.agrementutils.DensityUtils;

/**
 * 活体页面的尺寸换算，沿用协议页面的 DensityUtils(dip2px 等)
 */
public class UiUtil extends DensityUtils {
}
