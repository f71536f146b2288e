package com.velletix.action.callback;

import java.util.List;
import java.util.Map;

/**
 * What the liveness checker reports, always on the main thread.
 */
public interface ActionCallback {

    /**
     * The checker runs and waits for frames.
     */
    void onReady();

    /**
     * The face photos (JPEG bytes) taken from the frames, before a successful onFinish.
     */
    void onCollectedImages(List<byte[]> images);

    /**
     * A new state of the check. Always "action_begin", "action_result" (Boolean) and
     * "alive_action" (Integer); with an action begun its "action_name", otherwise the Booleans
     * "area_large", "area_small", "bright" and "dark" (all false when no face is seen).
     */
    void onStatusChanged(Map<String, Object> statusInfo);

    /**
     * The check is over; on failure an {@link com.velletix.action.config.ActionError} is under
     * "error".
     */
    void onFinish(Map<String, Object> resultInfo);
}
