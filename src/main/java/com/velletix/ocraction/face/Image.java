package com.velletix.ocraction.face;

/**
 * An image the engine hands back: ARGB colours, row by row
 * ({@code Bitmap.createBitmap(getPixels(), getWidth(), getHeight(), Bitmap.Config.ARGB_8888)}).
 */
public class Image {

    private final int[] pixels;
    private final int width;
    private final int height;

    /** Also called by the native engine. */
    public Image(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
