package com.velletix.action.entity;

/**
 * Filled by the engine's aliveDetect for each frame.
 */
public class FaceInfo {

    /**
     * Left, top, width and height of the face in upright frame pixels; zeros when no face.
     */
    public float[] faceRect = new float[4];
}
