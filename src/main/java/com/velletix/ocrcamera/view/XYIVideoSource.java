package com.velletix.ocrcamera.view;

/**
 * A source of video frames for the card worker (the camera preview is one).
 */
public interface XYIVideoSource {

    /** Starts capturing frames. */
    void start();

    /** Stops capturing and drops the queued frames. */
    void stop();

    /** Ends the source: from now on {@link #getVideoFrame()} returns the end frame. */
    void finish();

    /** Drops the queued frames. */
    void clearBuffers();

    /**
     * @return the oldest queued frame, null when none is queued yet, or an end frame
     * ({@link VideoFrame#isEnd()}) once the source has ended
     */
    VideoFrame getVideoFrame();

    /**
     * @param frameInfo the detected area {left, top, width, height} in upright frame units, or null
     */
    void setRectInfo(float[] frameInfo);
}
