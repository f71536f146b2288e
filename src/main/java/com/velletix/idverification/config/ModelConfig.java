/*
 * Names the five model files and lists them in MODEL_FILE in A to E order, so a loader can iterate
 * over the list instead of naming each constant.
 */
package com.velletix.idverification.config;

import java.util.Arrays;
import java.util.List;

/**
 * 活体检测模型文件：放在 assets 根目录，人脸引擎初始化时按顺序读入(A 到 E)
 */
public class ModelConfig {

    public static final String MODEL_FACE_DET_A = "velletix_face_det_a.bin";
    public static final String MODEL_FACE_DET_B = "velletix_face_det_b.bin";
    public static final String MODEL_FACE_DET_C = "velletix_face_det_c.bin";
    public static final String MODEL_FACE_DET_D = "velletix_face_det_d.bin";
    public static final String MODEL_FACE_DET_E = "velletix_face_det_e.bin";

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> MODEL_FILE = Arrays.asList(MODEL_FACE_DET_A, MODEL_FACE_DET_B,
            MODEL_FACE_DET_C, MODEL_FACE_DET_D, MODEL_FACE_DET_E);
}
