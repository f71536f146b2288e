package com.velletix.ocrcamera.view;

/**
 * One preview frame as the camera delivered it (NV21, not rotated), or the end-of-stream marker.
 */
public class VideoFrame {

    private int width;
    private int height;
    private int orientation;
    private float targetSize;
    private byte[] data;
    private boolean end;

    /**
     * @param end true for the marker that ends the stream
     */
    public VideoFrame(boolean end) {
        this.end = end;
    }

    /**
     * @param height      rows of the frame data
     * @param width       columns of the frame data
     * @param orientation clockwise degrees that turn the data upright
     * @param targetSize  longest side, in pixels, of the images taken from this frame
     * @param data        the frame bytes
     * @param end         true for the end marker
     */
    public VideoFrame(int height, int width, int orientation, float targetSize, byte[] data, boolean end) {
        this.height = height;
        this.width = width;
        this.orientation = orientation;
        this.targetSize = targetSize;
        this.data = data;
        this.end = end;
    }

    public boolean isEnd() {
        return end;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getTargetSize() {
        return targetSize;
    }

    public byte[] getData() {
        return data;
    }
}
