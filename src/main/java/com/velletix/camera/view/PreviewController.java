package com.velletix.camera.view;

import com.velletix.ocrcamera.view.VideoFrame;

/**
 * What the liveness checker drives on the face preview: it starts and stops the frame capture,
 * takes the queued frames and hands back the face rectangle to draw.
 */
public interface PreviewController {

    void start();

    void stop();

    void finish();

    void clearBuffers();

    /**
     * @return the oldest queued frame, null when none is queued yet, or an end frame
     * ({@link VideoFrame#isEnd()}) once the preview is stopped or finished
     */
    VideoFrame getVideoFrame();

    /**
     * @param rect left, top, width and height of the face in frame pixels, or null for none
     */
    void setRectInfo(float[] rect);
}
