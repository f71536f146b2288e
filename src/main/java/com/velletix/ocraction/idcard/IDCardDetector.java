/*
 * Drives the native card engine through XYIDCardEngine: load hands over the model and checks the
 * JSON answer, detect finds the card in an NV21 frame and rewrites its rectangle for the frame's
 * orientation, and getCardImage fetches the engine's card image and turns its pixels the same way.
 * The frame's orientation, in degrees, is the only state both methods share, and it is read from
 * each frame.
 */
package com.velletix.ocraction.idcard;

import android.content.Context;
import android.graphics.ImageFormat;

import com.velletix.ocraction.face.Image;
import com.velletix.ocrcamera.view.VideoFrame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card detector on {@link XYIDCardEngine}. The engine works on the raw frame; this turns what
 * it finds upright by the frame's orientation.
 */
public class IDCardDetector implements CardDetector {

    /**
     * The answer code that means the model loaded; any other code makes load throw with the whole
     * answer as the message.
     */
    private static final int ENGINE_LOADED = 20014;

    /**
     * @param context the app's context (the engine needs nothing from it)
     */
    public IDCardDetector(Context context) {
    }

    /**
     * Hands the model to the engine.
     *
     * @throws IllegalStateException when the engine does not load (e.g. code 20013, no library)
     */
    public void load(byte[] model, int length) throws JSONException {
        String answer = XYIDCardEngine.initEngine(model, length);
        // A missing code reads as 0 and also fails; an answer that isn't JSON throws JSONException
        // instead.
        if (new JSONObject(answer).optInt("code") != ENGINE_LOADED) {
            throw new IllegalStateException(answer);
        }
    }

    @Override
    public int detect(VideoFrame frame, IDCard card) {
        int code = XYIDCardEngine.idCardDetect(frame.getWidth(), frame.getHeight(), frame.getData(),
                ImageFormat.NV21, card);
        // The engine filled card in raw frame units as {left, top, width, height}; W and H below
        // are the frame's width and height.
        float[] r = card.getRect();
        int w = frame.getWidth();
        int h = frame.getHeight();
        switch (frame.getOrientation()) {
            // A clockwise quarter turn maps (x, y, w, h) to (H-y-h, x, h, w): in a 640x480 frame,
            // (100, 50, 200, 120) becomes (310, 100, 120, 200).
            case 90:
                set(card, h - r[1] - r[3], r[0], r[3], r[2]);
                break;
            // Both axes mirror and the size stays: the same rect becomes (340, 310, 200, 120).
            case 180:
                set(card, w - r[0] - r[2], h - r[1] - r[3], r[2], r[3]);
                break;
            // Maps to (y, W-x-w, h, w): the same rect becomes (50, 340, 120, 200); any other
            // orientation leaves the rect as the engine gave it.
            case 270:
                set(card, r[1], w - r[0] - r[2], r[3], r[2]);
                break;
            default:
                break;
        }
        return code;
    }

    @Override
    public Image getCardImage(int type, VideoFrame frame) {
        // The target size is cast to int before the request.
        Image raw = XYIDCardEngine.getIdCardImage(type, (int) frame.getTargetSize());
        int orientation = frame.getOrientation();
        // A null image or a multiple of 360 is returned as it is, without copying.
        if (raw == null || orientation % 360 == 0) {
            return raw;
        }
        int w = raw.getWidth();
        int h = raw.getHeight();
        int[] src = raw.getPixels();
        int[] dst = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int target;
                if (orientation == 90) {
                    // Clockwise quarter turn, output h wide: source pixel (x, y) lands at row x,
                    // column h-1-y.
                    target = x * h + (h - 1 - y);
                } else if (orientation == 180) {
                    target = (h - 1 - y) * w + (w - 1 - x);
                } else {
                    // Every orientation other than 0, 90 and 180 takes this 270 path: pixel (x, y)
                    // goes to row w-1-x, column y.
                    target = (w - 1 - x) * h + y;
                }
                dst[target] = src[y * w + x];
            }
        }
        // Only 180 keeps w by h; the quarter turns swap width and height.
        return orientation == 180 ? new Image(dst, w, h) : new Image(dst, h, w);
    }

    /**
     * Writes the card's package-private fields directly.
     */
    private static void set(IDCard card, float left, float top, float width, float height) {
        card.left = left;
        card.top = top;
        card.width = width;
        card.height = height;
    }
}
