package com.velletix.ocraction.idcard;

import com.velletix.ocraction.face.Image;

import java.util.List;
import java.util.Map;

/**
 * Callbacks of {@link XYIDCardChecker}, always on the main thread.
 */
public interface XYIDCardListener {

    /** The worker has started taking frames. */
    void onReady();

    /** A frame was examined: "code" holds its {@link XYIDCardError} code. */
    void onStatusChanged(Map<String, Object> status);

    /** The card image of an accepted frame. */
    void onCollectedImages(List<Image> images);

    /** The worker has stopped taking frames. */
    void onEnd();

    /**
     * The work is over: "id_card_type", "code" and "id_card_image" for a detected card, otherwise
     * an {@link XYIDCardError} under "error".
     */
    void onFinish(Map<String, Object> result);
}
