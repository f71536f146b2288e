package com.velletix.ocraction.idcard;

import com.velletix.ocraction.face.Image;
import com.velletix.ocrcamera.view.VideoFrame;

/**
 * What the worker asks of a card detector.
 */
public interface CardDetector {

    /**
     * Looks for a card in the frame and puts its area, in upright frame units, into card.
     *
     * @return an {@link XYIDCardError} code: FAILED_ERROR_FRONT or FAILED_ERROR_BACK for the side
     * found, FAILED_NO_ID_CARD, or FAILED_ERROR_NULL when the frame cannot be read
     */
    int detect(VideoFrame frame, IDCard card);

    /**
     * @return the upright card image of the last accepted frame of that side, or null
     */
    Image getCardImage(int type, VideoFrame frame);
}
