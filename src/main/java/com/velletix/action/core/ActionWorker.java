package com.velletix.action.core;

import com.velletix.action.entity.FaceInfo;
import com.velletix.camera.view.PreviewController;
import com.velletix.ocrcamera.view.VideoFrame;

/**
 * The thread of a liveness check: takes the preview's frames until the preview ends or the check
 * stops, has the engine judge each one and tells the checker when the verdict changes.
 */
class ActionWorker extends Thread {

    /**
     * aliveDetect's verdicts: the face fits and the action is still awaited, the action passed,
     * no face, too bright, too dark, face too large, face too small. Below 0: the engine is not
     * running.
     */
    static final int FACE_OK = 0;
    static final int ACTION_PASSED = 1;
    static final int NO_FACE = 2;
    static final int TOO_BRIGHT = 3;
    static final int TOO_DARK = 4;
    static final int TOO_LARGE = 5;
    static final int TOO_SMALL = 6;

    private final ActionChecker checker;
    private final PreviewController source;
    private volatile boolean cancelled;

    ActionWorker(ActionChecker checker, PreviewController source) {
        super("ActionWorker");
        this.checker = checker;
        this.source = source;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        checker.notifyReady();
        FaceInfo faceInfo = new FaceInfo();
        int lastVerdict = Integer.MIN_VALUE;
        int lastAction = -1;
        while (!cancelled) {
            VideoFrame frame = source.getVideoFrame();
            if (frame == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            if (frame.isEnd()) {
                return;
            }
            int verdict;
            int action;
            // The checker's lock keeps finishAction from switching the action between the two.
            synchronized (checker) {
                action = checker.currentAction();
                verdict = XYActionEngine.aliveDetect(frame.getWidth(), frame.getHeight(), frame.getData(),
                        frame.getOrientation(), faceInfo);
            }
            if (verdict < 0 || cancelled) {
                continue;
            }
            source.setRectInfo(verdict == NO_FACE ? null : faceInfo.faceRect.clone());
            if (verdict != lastVerdict || action != lastAction) {
                lastVerdict = verdict;
                lastAction = action;
                checker.onVerdict(verdict, action);
            }
        }
    }
}
