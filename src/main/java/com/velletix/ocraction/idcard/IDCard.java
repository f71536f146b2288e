package com.velletix.ocraction.idcard;

/**
 * Where the engine found the card in a frame; the native engine fills the fields.
 */
public class IDCard {

    float left;
    float top;
    float width;
    float height;

    /**
     * @return {left, top, width, height}
     */
    public float[] getRect() {
        return new float[]{left, top, width, height};
    }
}
