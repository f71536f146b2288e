/*
 * Wraps a native face-detection library behind static synchronized methods, loading it once at
 * class initialization and recording whether the load succeeded. initEngine checks that flag,
 * initializes the native detector with five byte buffers and their lengths, optionally applies a
 * check mask from the options, and marks the engine initialized. release frees the native detector
 * only while that mark is set. The remaining methods forward settings, per-frame detection and
 * image collection to native code, and every shown method locks on the class, so no two of these
 * calls overlap.
 */
package com.velletix.action.core;

import android.content.Context;

import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;
import com.velletix.camera.view.log.Logger;
import com.velletix.ocrcamera.view.utils.XYCommons;

import java.util.ArrayList;
import java.util.Map;

public class XYActionEngine {
    /**
     * Set by initEngine and cleared by release, so release calls freeFaceDetector at most once per
     * successful initialization.
     */
    private static boolean initialized = false;
    /**
     * Written only by the static initializer; when it is false, initEngine returns an error JSON
     * without touching native code.
     */
    private static boolean libraryLoaded;

    static {

        // Catching Throwable, such as an UnsatisfiedLinkError, keeps class initialization from
        // failing when the library cannot be loaded.
        try {
            System.loadLibrary("velletix_face");
            libraryLoaded = true;
        } catch (Throwable e) {
            libraryLoaded = false;
            e.printStackTrace();
            Logger.d("loadLibrary failed" + e.getMessage());
        }
    }



    static synchronized int applyFacePercent(float minFacePercent, float maxFacePercent) {
        Logger.d(" setFacePercent:minFacePercent:" + minFacePercent + ",maxFacePercent:" + maxFacePercent);
        return setFacePercent(minFacePercent, maxFacePercent);
    }

    static synchronized int applyAliveType(int aliveType) {
        Logger.d(" setAliveType:" + aliveType);
        return setAliveType(aliveType);
    }

    /**
     * Initializes the native face detector.
     *
     * @return the native init result, or an error JSON if the library failed to load
     */
    static synchronized String initEngine(Map<String, Object> options, byte[] strCFaceDetAChars, int lenCFaceDetAChars,
                                          byte[] strCFaceDetBChars, int lenCFaceDetBChars, byte[] strCFaceDetCChars,
                                          int lenCFaceDetCChars, byte[] strCFaceDetDChars, int lenCFaceDetDChars,
                                          byte[] strCFaceDetEChars, int lenCFaceDetEChars) {
        Logger.d("FOSActionEngine init" + initialized);
        // This branch only logs, so a second call initializes the native detector again instead of
        // returning early.
        if (initialized) {
            Logger.d("FOSActionEngine init, pass");
        }
        if (!libraryLoaded) {
            return "{\"code\":20013,\"msg\":\"动态库加载失败\"}";//动态库加载失败
        }

        //init algorithm
        String errorInfo = initFaceDetector((Context) options.get("context"), "", strCFaceDetAChars, lenCFaceDetAChars,
                strCFaceDetBChars, lenCFaceDetBChars, strCFaceDetCChars, lenCFaceDetCChars,
                strCFaceDetDChars, lenCFaceDetDChars, strCFaceDetEChars, lenCFaceDetEChars);

        // The native result is returned unchanged, and the mask and version steps below run
        // whatever it says.
        Logger.d("initFaceNativeEngine result:" + errorInfo);

        // -1 is the default when no mask is supplied, so an explicit -1 is also never applied. The
        // binary log shows which check bits are set; for example, mask 5 logs 101.
        int mask = XYCommons.getInt(options, "mask", -1);
        Logger.d("mask:" + mask + "  " + Integer.toBinaryString(mask));
        if (mask != -1) {
            //add checks
            applyCheckMask(mask);
        }
        Logger.d(" faceDetVersion:" + getVersionNum());
        initialized = true;
        return errorInfo;
    }


    /**
     * Does nothing when the engine is not initialized, so repeated calls are harmless.
     */
    public static synchronized void release() {
        Logger.d(" release: " + !initialized);
        if (initialized) {
            freeFaceDetector();
            initialized = false;
        }
    }

    /**
     * Forwards the flag straight to native code and does not check whether the engine is
     * initialized.
     */
    public static synchronized void setReturnOneImage(boolean isReturnOneImage) {
        Logger.d(" isReturnOneImage: " + isReturnOneImage);
        setBackImageCount(isReturnOneImage);
    }


    public static synchronized native int aliveDetect(int widthImg, int heightImg, byte[] imgData, int imgFormat, FaceInfo faceInfo);


    public static synchronized native ArrayList<Image> getCollectedImages(int howManyImages, long timestamp);

    private static synchronized native int freeFaceDetector();

    private static synchronized native int setCheckMask(int mask);

    private static synchronized native void setBackImageCount(boolean isReturnOneImage);

    private static synchronized native String getVersionNum();

    private static synchronized native String initFaceDetector(Context context, String version, byte[] strCFaceDetAChars, int lenCFaceDetAChars,
                                                               byte[] strCFaceDetBChars, int lenCFaceDetBChars, byte[] strCFaceDetCChars, int lenCFaceDetCChars,
                                                               byte[] strCFaceDetDChars, int lenCFaceDetDChars, byte[] strCFaceDetEChars, int lenCFaceDetEChars);

    /**
     * Reached only from initEngine after the native detector has been initialized.
     */
    private static synchronized int applyCheckMask(int mask) {
        Logger.d(" setFaceCheckMask:" + mask);
        return setCheckMask(mask);
    }

    private static synchronized native int setFacePercent(float minFacePercent, float maxFacePercent);

    private static synchronized native int setAliveType(int aliveType);
}
