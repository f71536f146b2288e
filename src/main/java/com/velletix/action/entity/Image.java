package com.velletix.action.entity;

/**
 * A face image the engine took from the frames: upright ARGB pixels, row by row.
 */
public class Image {

    private final int width;
    private final int height;
    private final int[] pixels;

    public Image(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[] getPixels() {
        return pixels;
    }
}
