/*
 * Shows the camera preview on a SurfaceView and serves its frames to a consumer through the
 * XYIVideoSource methods. The camera is opened on an AsyncTask and handed back on the main thread,
 * while the surface size arrives through surfaceChanged. Both paths call configureCamera, which
 * acts only once a camera and a nonzero surface size are present, so whichever arrives last
 * completes setup. Preview callbacks fill a queue of at most two frames that getVideoFrame drains,
 * and an end-of-stream frame is handed out once capture is stopped or finished.
 */
package com.velletix.ocrcamera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velletix.ocrcamera.view.utils.XYAWLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class XYCameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, XYIVideoSource {

    /**
     * Static, so frame and surface sizes are shared by every instance and keep their values after
     * a view is gone.
     */
    private static int frameWidth;
    private static int frameHeight;
    private static int surfaceWidth = 0;
    private static int surfaceHeight = 0;
    /**
     * Passed unchanged into each VideoFrame built from preview data.
     */
    private static float targetSize = 300.0f;
    private Context context;
    // Video processing
    private final ArrayList<VideoFrame> frameQueue;
    private SurfaceHolder holder;
    private int cameraId = -1;
    private Camera camera;
    private boolean sizeKnown;
    //Previewer
    private VideoFrame lastFrame = null;
    /**
     * Orientation handed to each VideoFrame; it stays -1 until configureCamera runs.
     */
    private int previewOrientation = -1;

    // camera state
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    // face objects
    private FaceOverlay overlay;

    /**
     * Ratio from preview pixels to view pixels; configureCamera sets it and setRectInfo uses it to
     * map detection boxes onto the overlay.
     */
    private float scale = 0;
    private boolean configured = false;
    private boolean running = false;//是否正在采集帧
    private boolean finished = false;
    private boolean stopped = false;


    public XYCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        XYAWLogger.d(" FOSCameraPreview");
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        frameQueue = new ArrayList<>();
        sizeKnown = false;
    }

    /**
     * Camera.open runs in doInBackground so it does not block the UI thread; onPostExecute then
     * delivers the result to applyCamera on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void openCamera() {
        // open camera
        XYAWLogger.d(" init Camera");


        try {
            AsyncTask<Void, Integer, Camera> initTask = new AsyncTask<Void, Integer, Camera>() {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Camera doInBackground(Void... params) {
                    Camera camera = null;
                    // Nothing is opened while a camera is already held; applyCamera then receives
                    // null and keeps the existing one.
                    if (XYCameraPreview.this.camera == null) {
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        int count = Camera.getNumberOfCameras();
                        XYAWLogger.d(" Camera.getNumberOfCameras(): " + count);

                        //send toaster if no camera, wil return null camera
                        int cameraIndex;
                        // Picks the first camera whose facing matches cameraFacing (front by
                        // default). If none matches, falls back to the first back camera. If
                        // neither exists, cameraIndex stays -1.
                        for (cameraIndex = 0; cameraIndex < count; cameraIndex++) {
                            Camera.getCameraInfo(cameraIndex, cameraInfo);
                            XYAWLogger.d(" camera: " + cameraInfo.facing);

                            if (cameraInfo.facing == cameraFacing) {
                                break;
                            }

                        }
                        // The search loop leaves cameraIndex equal to count when nothing matched,
                        // and that value is mapped to -1 to trigger the back-camera fallback.
                        if (cameraIndex >= count) {
                            cameraIndex = -1;
                        }
                        if (cameraIndex == -1) {
                            //fallback to back camera
                            for (int index = 0; index < count; index++) {
                                Camera.getCameraInfo(index, cameraInfo);
                                XYAWLogger.d(" camera: " + cameraInfo.facing);
                                //找到后置摄像头
                                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                    cameraIndex = index;
                                    break;
                                }
                            }
                        }

                        if (cameraIndex != -1) {
                            XYAWLogger.d(" Trying to open camera with new open(" + cameraIndex + ") ");
                            try {
                                camera = Camera.open(cameraIndex);
                                // cameraId is written only after a successful open, and
                                // configureCamera later reads it to get the sensor orientation.
                                cameraId = cameraIndex;
                            } catch (Exception e) {
                                XYAWLogger.e(" Camera #" + cameraIndex + "failed to open: " + e.getMessage());
                            }

                        } else {
                            // A toast needs the main thread's looper, which this worker thread has not.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "无摄像头", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }

                    return camera;
                }

                protected void onPostExecute(Camera camera) {

                    applyCamera(camera);
                }
            };
            initTask.execute();
        } catch (Exception e) {
            XYAWLogger.e("camera open error:" + e.getMessage());
        }

    }

    private void applyCamera(Camera cam) {

        // stopPreview may run while the camera is still opening; in that case the new camera is
        // released at once instead of being kept.
        if (stopped && cam != null) {
            holder.removeCallback(this);
            cam.setPreviewCallback(null);
            cam.stopPreview();
            cam.release();
            cam = null;
        }
        // complete initialization once and for all
        if (cam != null) {
            camera = cam;
        }
        // Called even when no camera was kept, because configureCamera checks its own
        // preconditions.
        configureCamera();

    }

    private void configureCamera() {
        try {
            XYAWLogger.d(" configureCamera ");
            // All four conditions must hold, and the configured flag limits this block to one run
            // between calls to start().
            if (!configured && camera != null && surfaceWidth != 0 && surfaceHeight != 0) {
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
                List<String> focusModes = params.getSupportedFocusModes();

                // Prefers continuous focus, then auto; if the device supports neither, its default
                // focus mode stays.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    XYAWLogger.d("focusModes");
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                Camera.Size previewSize = null;
                if (context != null) {
                    WindowManager windowManager =
                            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                    int displayOrientation = windowManager.getDefaultDisplay().getRotation();
                    boolean swappedDimensions = CameraUtils.shouldExchange(displayOrientation);
                    int degrees = CameraUtils.getDegrees(displayOrientation);
                    XYAWLogger.d(" shouldExchange:" + swappedDimensions);

                    // When CameraUtils.shouldExchange reports true for the current rotation,
                    // surface height and width are passed in swapped order.
                    if (swappedDimensions) {
                        previewSize = CameraUtils.chooseSize(previewSizes, surfaceHeight, surfaceWidth);
                    } else {
                        previewSize = CameraUtils.chooseSize(previewSizes, surfaceWidth, surfaceHeight);
                    }

                    params.setPreviewSize(previewSize.width, previewSize.height);
                    XYAWLogger.d(String.format(Locale.getDefault(),
                            " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d",
                            frameWidth, frameHeight, surfaceWidth, surfaceHeight
                    ));
                    XYAWLogger.d(String.format(Locale.getDefault(),
                            " params previewSize.width:%d,previewSize.height%d",
                            previewSize.width, previewSize.height
                    ));
                    android.hardware.Camera.CameraInfo info =
                            new android.hardware.Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    XYAWLogger.d(String.format(Locale.getDefault(),
                            " degrees:%d,info.orientation:%d",
                            degrees, info.orientation
                    ));

                    int previewDegrees = CameraUtils.getDisplayOrientation(info, degrees);
                    previewOrientation = CameraUtils.getPreviewOrientation(info, degrees);
                    camera.setDisplayOrientation(previewDegrees);
                    camera.setParameters(params);
                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        XYAWLogger.e(" Exception: " + e.getMessage());
                    }

                    // Read back from the parameters after setParameters, so these hold the preview
                    // size actually applied.
                    frameWidth = params.getPreviewSize().width;
                    frameHeight = params.getPreviewSize().height;
                    XYAWLogger.d(String.format(Locale.getDefault(),
                            " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d",
                            frameWidth, frameHeight, surfaceWidth, surfaceHeight
                    ));

                    // Compares the surface aspect with the frame aspect taken as height over
                    // width. Example: a 1080x1920 surface and a 1280x720 preview give 0.5625 on
                    // both sides, so this branch runs; scale = 1080 / 720 = 1.5, and the view
                    // becomes 1080 x 1920, filling the width and centred vertically. A relatively
                    // narrower surface takes the other branch, fills the height and is centred
                    // horizontally.
                    if (((float) surfaceWidth) / ((float) surfaceHeight) >= ((float) frameHeight) / ((float) frameWidth)) {
                        XYAWLogger.d("  充满屏幕1");
                        scale = ((float) surfaceWidth) / ((float) frameHeight);

                        FrameLayout.LayoutParams lp =
                                new FrameLayout.LayoutParams(surfaceWidth, (int) (frameWidth * scale), Gravity.CENTER_VERTICAL);
                        setLayoutParams(lp);
                        if (overlay != null) {
                            // The overlay gets the same layout so its coordinates line up with the
                            // scaled preview.
                            overlay.setLayoutParams(lp);
                        }

                    } else {
                        XYAWLogger.d("  充满屏幕2");
                        scale = ((float) surfaceHeight) / ((float) frameWidth);
                        FrameLayout.LayoutParams lp =
                                new FrameLayout.LayoutParams((int) (frameHeight * scale), surfaceHeight, Gravity.CENTER_HORIZONTAL);
                        setLayoutParams(lp);
                        if (overlay != null) {
                            overlay.setLayoutParams(lp);
                        }
                    }
                    XYAWLogger.d(" mScale:%d" + scale);

                    // The frame callback is registered only after configuration, so onPreviewFrame
                    // never runs before frameWidth, frameHeight and previewOrientation are set.
                    camera.setPreviewCallback(this);
                    configured = true;
                    camera.startPreview();
                }
            }
        } catch (Exception e) {
            XYAWLogger.e("config camea error:" + e.getMessage());
        }

    }

    private void startPreview() {
        XYAWLogger.d(" startPreview() ");
        // Opens a camera and resets finished and stopped only when no camera is held.
        if (camera == null) {
            openCamera();
            finished = false;
            stopped = false;
        }
    }



    /**
     * Unlike clearBuffers, this also drops lastFrame and releases the overlay outside the queue
     * lock.
     */
    private void cleanBuffers() {
        XYAWLogger.d("cleanDataBuffer");

        synchronized (frameQueue) {
            frameQueue.clear();
        }

        if (overlay != null) {
            overlay.setRect(null);
            overlay.release();
            overlay = null;
        }

        if (lastFrame != null) {
            lastFrame = null;
        }
    }

    /**
     * Releases the overlay and empties the queue under a single lock, leaving lastFrame untouched.
     */
    @Override
    public void clearBuffers() {
        XYAWLogger.d(" clearBuffers() ");
        try {
            synchronized (frameQueue) {
                if (overlay != null) {
                    overlay.setRect(null);
                    overlay.release();
                    overlay = null;
                }
                frameQueue.clear();
            }
        } catch (Exception e) {
            XYAWLogger.e("camera clearBuffers error:" + e.getMessage());
        }
    }

    @Override
    public void finish() {
        XYAWLogger.d(" finish() ");
        finished = true;
        cleanBuffers();
    }

    /*
     * Public interface
     */
    @Override
    public VideoFrame getVideoFrame() {

        // Returns the oldest queued frame. It returns null when the queue is empty but capture
        // continues, so the caller should ask again. It returns an end-of-stream VideoFrame(true)
        // once stopped, or once finished with nothing left. An exception also yields null.
        VideoFrame result = null;
        try {
            if (stopped) {
                result = new VideoFrame(true);
            } else {
                synchronized (frameQueue) {
                    if (frameQueue.size() > 0) {
                        result = frameQueue.remove(0);
                    } else if (!finished) {
                        return null;
                    } else {
                        result = new VideoFrame(true);
                    }
                }
            }
        } catch (Exception e) {
            XYAWLogger.e("camera getVideoFrame error:" + e.getMessage());
            result = null;
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = resolveSize(XYCameraPreview.this.getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(XYCameraPreview.this.getSuggestedMinimumHeight(), heightMeasureSpec);
        XYCameraPreview.this.setMeasuredDimension(width, height);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Frames are ignored unless start() has run and neither finish nor stopPreview has
        // followed it.
        if (!running || finished || stopped) {
            return;
        }

        synchronized (frameQueue) {
            // The queue is shared with getVideoFrame, so every access locks it. It holds at most
            // two frames; while the consumer lags, newer frames are discarded and the older queued
            // ones are served first.
            if (frameQueue.size() < 2) {
                lastFrame = new VideoFrame(frameHeight, frameWidth, previewOrientation, targetSize, data, false);
                frameQueue.add(lastFrame);
            }
        }

    }

    public void setCameraFace(int facing) {
        // Any value at or above CAMERA_FACING_FRONT selects the front camera, and anything below
        // selects the back one; the choice applies on the next camera open.
        if (facing >= Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    @Override
    public void setRectInfo(float[] frameInfo) {
        XYAWLogger.d(" setRectInfo() ");
        try {
            if (overlay != null) {
                // Skipped when there is no overlay; for malformed input, fromScaled returns null,
                // and that null is what the overlay receives.
                AnimateRect rect = AnimateRect.fromScaled(frameInfo, scale);
                overlay.setRect(rect);
            }
        } catch (Exception e) {
            XYAWLogger.e("camera setRectInfo error:" + e.getMessage());
        }
    }

    public void showFaceObjects(boolean show) {

        XYAWLogger.d(" showFaceObjects");


        try {

            if (show) {
                if (overlay == null) {

                    // Requires the parent to be a FrameLayout; any other parent type throws, and
                    // the exception is only logged.
                    overlay = new FaceOverlay(context);
                    overlay.setVisible(show);
                    ((FrameLayout) getParent()).addView(overlay);

                } else {
                    overlay.setVisible(show);
                    overlay.refresh();
                }
            } else {
                if (overlay != null) {
                    overlay.release();
                }
                overlay = null;
            }
        } catch (Exception e) {
            XYAWLogger.e("camera showFaceObjects error:" + e.getMessage());
        }
    }

    @Override
    public void start() {

        XYAWLogger.d(" start() ");

        running = true;
        // Clearing configured lets configureCamera run again when the camera or surface next
        // arrives.
        configured = false;
        finished = false;

        startPreview();
    }

    // video source


    @Override
    public void stop() {

        XYAWLogger.d(" stop() ");


        // Only stops frame collection; the camera and preview stay open until stopPreview.
        running = false;

        cleanBuffers();
    }

    public void stopPreview() {


        XYAWLogger.d(" stopPreview() ");

        // Repeat calls return early, so the camera is released only once.
        if (stopped) {
            XYAWLogger.d(" !mIsStopped() ");
            return;
        }

        if (camera != null) {
            // Removing the surface callback keeps later surface events from reaching this view
            // after the camera is released.
            holder.removeCallback(this);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            XYAWLogger.d(" rea() ");
        }

        running = false;
        stopped = true;

        cleanBuffers();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        XYAWLogger.d(" surface changed");
        // Only the first reported size is stored; later changes just reattach the holder to the
        // current camera.
        if (sizeKnown == false) {
            sizeKnown = true;
            surfaceWidth = width;
            surfaceHeight = height;
            XYAWLogger.d(String.format(Locale.getDefault(),
                    " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d",
                    frameWidth, frameHeight, surfaceWidth, surfaceHeight
            ));
            // A camera opened before the size was known is configured now.
            configureCamera();
        } else {

            try {
                camera.setPreviewDisplay(this.holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        XYAWLogger.d(" surface created");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {


        XYAWLogger.d(" surfaceDestroyed() ");
        // The camera is released only when the activity is finishing; otherwise it survives loss
        // of the surface. Clearing context also makes any later configureCamera call skip its
        // setup.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                stopPreview();
                context = null;
                XYAWLogger.d("surfaceDestroyed  stopPreview() ");
            }
        }
    }
}
