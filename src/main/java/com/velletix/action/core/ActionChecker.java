package com.velletix.action.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.velletix.action.callback.ActionCallback;
import com.velletix.action.config.ActionError;
import com.velletix.action.config.XYActionType;
import com.velletix.action.entity.Image;
import com.velletix.camera.view.XYCameraPreview;
import com.velletix.idverification.config.ModelConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The liveness check on the face preview. init() loads the face models into XYActionEngine and
 * draws the actions that the config's "action_type" (an {@link XYActionType}) asks for; start()
 * starts the preview and an {@link ActionWorker} on its frames. Each passed action is confirmed
 * with finishAction(), which moves on to the next one, or after the last hands the face photo and
 * the result to the {@link ActionCallback}, always on the main thread.
 */
public class ActionChecker {

    /**
     * The engine's actions (setAliveType) and the tip shown for each, by id.
     */
    private static final List<Integer> ACTIONS = Arrays.asList(1, 2, 3, 4, 5);
    private static final String[] ACTION_NAMES = {"", "请眨眼", "请张嘴", "请上下点头", "请向左转头", "请向右转头"};

    /**
     * The face must span this share of the frame's width: less is too far, more too near.
     */
    private static final float MIN_FACE_PERCENT = 0.2f;
    private static final float MAX_FACE_PERCENT = 0.8f;

    private final Context context;
    private final XYCameraPreview preview;
    private final Map<String, Object> config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ActionCallback listener;

    private final List<Integer> actions = new ArrayList<>();
    private int actionIndex;
    private boolean actionPassed;
    private boolean stopped = true;
    private long startTime;
    private ActionWorker worker;

    public ActionChecker(Context context, XYCameraPreview preview, Map<String, Object> config) {
        this.context = context;
        this.preview = preview;
        this.config = config;
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Reads the face models and starts the engine on them.
     *
     * @return null when the engine runs, else the {@link ActionError}
     */
    public Object init() {
        // The five face models, A to E.
        byte[][] models = new byte[5][];
        for (int i = 0; i < models.length; i++) {
            models[i] = readAsset(ModelConfig.MODEL_FILE.get(i));
            if (models[i] == null) {
                return new ActionError(ActionError.MODEL_NOT_EXIST);
            }
        }
        Map<String, Object> options = new HashMap<>(config);
        options.put("context", context);
        String info = XYActionEngine.initEngine(options, models[0], models[0].length, models[1], models[1].length,
                models[2], models[2].length, models[3], models[3].length, models[4], models[4].length);
        // The engine answers {"code":0,...} when it runs, else its error: 1008 for an illegal
        // model, 2xxxx for its internal errors (20013: the library did not load).
        int code;
        String message;
        try {
            JSONObject json = new JSONObject(info);
            code = json.getInt("code");
            message = json.optString("msg", null);
        } catch (JSONException e) {
            code = ActionError.ENGINE_ERROR;
            message = null;
        }
        if (code != 0) {
            return new ActionError(code, message);
        }
        XYActionEngine.applyFacePercent(MIN_FACE_PERCENT, MAX_FACE_PERCENT);
        XYActionEngine.setReturnOneImage(true);

        XYActionType type = (XYActionType) config.get("action_type");
        List<Integer> drawn = new ArrayList<>(ACTIONS);
        Collections.shuffle(drawn);
        synchronized (this) {
            actions.clear();
            actions.addAll(drawn.subList(0, type.getActionCount()));
        }
        return null;
    }

    /**
     * Starts the preview (on the main thread) and the worker on its frames, with the first action.
     */
    public synchronized void start() {
        stopped = false;
        actionIndex = 0;
        actionPassed = false;
        startTime = System.currentTimeMillis();
        XYActionEngine.applyAliveType(actions.get(0));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                preview.start();
            }
        });
        worker = new ActionWorker(this, preview);
        worker.start();
    }

    /**
     * Ends the current action: after a pass the next action begins, or after the last the check
     * succeeds with the face photo; before a pass the check fails with ACTION_FAIL.
     */
    public synchronized void finishAction() {
        if (stopped) {
            return;
        }
        if (!actionPassed) {
            end(new ActionError(ActionError.ACTION_FAIL));
            return;
        }
        actionPassed = false;
        actionIndex++;
        if (actionIndex < actions.size()) {
            XYActionEngine.applyAliveType(actions.get(actionIndex));
            return;
        }
        final List<byte[]> photos = toJpegs(XYActionEngine.getCollectedImages(1, startTime));
        post(new Runnable() {
            @Override
            public void run() {
                ActionCallback callback = listener;
                if (callback != null) {
                    callback.onCollectedImages(photos);
                }
            }
        });
        end(null);
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Stops the worker, the engine and the preview's capture; no result follows.
     */
    public synchronized void stop() {
        halt();
        preview.stop();
    }

    synchronized int currentAction() {
        return stopped ? 0 : actions.get(actionIndex);
    }

    void notifyReady() {
        post(new Runnable() {
            @Override
            public void run() {
                ActionCallback callback = listener;
                if (callback != null) {
                    callback.onReady();
                }
            }
        });
    }

    /**
     * Called by the worker when the engine's verdict or the action changes.
     */
    void onVerdict(int verdict, int action) {
        final Map<String, Object> status = new HashMap<>();
        boolean begun = verdict == ActionWorker.FACE_OK || verdict == ActionWorker.ACTION_PASSED;
        status.put("action_begin", begun);
        status.put("action_result", verdict == ActionWorker.ACTION_PASSED);
        status.put("alive_action", action);
        if (begun) {
            status.put("action_name", ACTION_NAMES[action]);
        } else {
            status.put("area_large", verdict == ActionWorker.TOO_LARGE);
            status.put("area_small", verdict == ActionWorker.TOO_SMALL);
            status.put("bright", verdict == ActionWorker.TOO_BRIGHT);
            status.put("dark", verdict == ActionWorker.TOO_DARK);
        }
        synchronized (this) {
            if (stopped || action != currentAction()) {
                return;
            }
            if (verdict == ActionWorker.ACTION_PASSED) {
                actionPassed = true;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                ActionCallback callback = listener;
                if (callback != null) {
                    callback.onStatusChanged(status);
                }
            }
        });
    }

    private void end(ActionError error) {
        halt();
        preview.finish();
        final Map<String, Object> result = new HashMap<>();
        if (error != null) {
            result.put("error", error);
        } else {
            result.put("action_count", actions.size());
        }
        post(new Runnable() {
            @Override
            public void run() {
                ActionCallback callback = listener;
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        });
    }

    private void halt() {
        stopped = true;
        if (worker != null) {
            worker.cancel();
        }
        XYActionEngine.release();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private byte[] readAsset(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static List<byte[]> toJpegs(List<Image> images) {
        List<byte[]> photos = new ArrayList<>();
        if (images == null) {
            return photos;
        }
        for (Image image : images) {
            Bitmap bitmap = Bitmap.createBitmap(image.getPixels(), image.getWidth(), image.getHeight(),
                    Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            photos.add(out.toByteArray());
        }
        return photos;
    }
}
