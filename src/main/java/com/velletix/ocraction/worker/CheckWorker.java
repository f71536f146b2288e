package com.velletix.ocraction.worker;

import com.velletix.ocraction.face.Image;
import com.velletix.ocraction.idcard.CardDetector;
import com.velletix.ocraction.idcard.IDCard;
import com.velletix.ocraction.idcard.XYIDCardError;
import com.velletix.ocraction.idcard.XYIDCardType;
import com.velletix.ocrcamera.view.VideoFrame;
import com.velletix.ocrcamera.view.XYIVideoSource;
import com.velletix.ocrcamera.view.utils.XYAWLogger;
import com.velletix.ocrcamera.view.utils.XYCommons;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The thread that takes frames from the video source until the source ends or the work is
 * cancelled or finished, hands each to the detector and reports through the hooks. A frame that
 * holds the card side asked for under "id_card_type" gives the result; unless
 * {@link #isContinuing()}, the work then ends.
 */
public abstract class CheckWorker extends Thread {

    private static final long POLL_MS = 10;

    private final Map<String, Object> params;
    private volatile boolean cancelled;
    private volatile boolean finished;

    public CheckWorker(Map<String, Object> params) {
        super("CheckWorker");
        this.params = params;
    }

    protected abstract XYIVideoSource getVideoSource();

    protected abstract CardDetector getDetector();

    protected abstract void onReady();

    protected abstract void onStatus(Map<String, Object> status);

    protected abstract void onCollectedImages(List<Image> images);

    protected abstract void onResult(Map<String, Object> result);

    protected abstract void onEnd();

    protected abstract void onFinish();

    /** @return true to keep taking frames after a card was found */
    protected abstract boolean isContinuing();

    /** Ends the work; the finish result holds a CANCELED error. */
    public void cancel() {
        cancelled = true;
        interrupt();
    }

    /** Ends the work; the finish result holds the card found so far, if any. */
    public void finish() {
        finished = true;
        interrupt();
    }

    @Override
    public void run() {
        XYIVideoSource source = getVideoSource();
        CardDetector detector = getDetector();
        int type = XYCommons.getInt(params, "id_card_type", XYIDCardType.ID_CARD_FRONT);
        int wanted = type == XYIDCardType.ID_CARD_REVERSE ? XYIDCardError.FAILED_ERROR_BACK : XYIDCardError.FAILED_ERROR_FRONT;
        Map<String, Object> result = new HashMap<>();
        result.put("error", new XYIDCardError(XYIDCardError.FAILED_NO_ID_CARD));
        onReady();
        while (!cancelled && !finished) {
            VideoFrame frame = source.getVideoFrame();
            if (frame == null) {
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    XYAWLogger.d("CheckWorker interrupted");
                }
                continue;
            }
            if (frame.isEnd()) {
                break;
            }
            IDCard card = new IDCard();
            int code = detector.detect(frame, card);
            source.setRectInfo(code == XYIDCardError.FAILED_NO_ID_CARD ? null : card.getRect());
            Map<String, Object> status = new HashMap<>();
            status.put("code", code);
            onStatus(status);
            Image image = code == wanted ? detector.getCardImage(type, frame) : null;
            if (image != null) {
                result = new HashMap<>();
                result.put("id_card_type", type);
                result.put("code", code);
                result.put("id_card_image", image);
                onCollectedImages(Collections.singletonList(image));
                if (!isContinuing()) {
                    break;
                }
            }
        }
        if (cancelled) {
            result = new HashMap<>();
            result.put("error", new XYIDCardError(XYIDCardError.CANCELED));
        }
        source.stop();
        onResult(result);
        onEnd();
        onFinish();
    }
}
