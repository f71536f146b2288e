/*
 * Runs a camera screen that photographs an ID card front, ID card back or bank card and hands a
 * cropped copy back to the caller. onCreate binds the views and opens the camera. The surface
 * callbacks then set the preview and picture sizes, start the preview and run a Timer that keeps
 * asking for autofocus. The take-photo button stores the JPEG bytes in pictureData and switches to
 * the retake and recognize buttons. Recognize crops the photo to the on-screen scan frame on a
 * worker thread, saves two files and posts to a main-looper Handler, which returns both paths with
 * RESULT_OK. onPause releases the camera, and onResume reopens it and replays the surface
 * callbacks when the surface survived.
 */
package com.velletix.idverification.own.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velletix.idverification.R;
import com.velletix.idverification.facecheck.util.ProgressDialog;
import com.velletix.idverification.ocr.utils.BitmapUtils;
import com.velletix.idverification.own.listener.ClickDebounceListener;
import com.velletix.idverification.own.util.CameraHelper;
import com.velletix.idverification.own.util.DebugConfig;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.FileUtils;
import com.velletix.idverification.utils.Loggers;
import com.velletix.idverification.utils.ScreenUtil;
import com.velletix.idverification.utils.StringUtils;
import com.velletix.idverification.utils.ThreadManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍照并裁剪证件图片
 */

public class ScanPictureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "ScanPictureActivity";

    /**
     * 允许的宽高比差别
     */
    private static final double ASPECT_TOLERANCE = 0.15;
    /**
     * Filled by initCamera; configureCamera reads its own fresh copy from the camera rather than
     * this field.
     */
    private Camera.Parameters parameters;

    /**
     * Set once in initViews. The height already has the status bar taken off, and cropBitmap
     * divides by both values to turn screen positions into image fractions.
     */
    private int screenWidth; // 屏幕宽（竖屏管坐标系）
    private int screenHeight; // 屏幕高（竖屏管坐标系）
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Written by the autofocus callback and read by the surfaceChanged timer task, which keeps
     * refocusing while this is false or while capture is still allowed.
     */
    private boolean autoFocusSuccess = false;
    /**
     * -1 means no lookup has been made yet; getCameraId and openCamera both fill it from
     * CameraHelper.findCameraId.
     */
    private int cameraId = -1;
    /**
     * Only one focus timer lives at a time: every place that schedules one first calls
     * cancelTimer, which nulls this so a new Timer is built.
     */
    private Timer timer = null;
    private TextView recentImageView;

    private RotateAnimation rotateAnimation = null; // 扫描动画

    /**
     * Chosen once in configureCamera and then reused on every later configure call, so the sizes
     * stay the same across surface changes and resumes.
     */
    private Camera.Size previewSize;
    private Camera.Size pictureSize;

    private ImageView backButton;
    private TextView cameraTextView;
    private TextView contentTextView;
    private TextView titleTextView;
    private RelativeLayout takePhotoLayout;
    private RelativeLayout optionLayout;
    private ImageView takePhotoButton;
    private ImageView reTakeButton;
    private ImageView recognizeButton;
    /**
     * 自动聚焦 回调
     */
    private Camera.AutoFocusCallback autoFocusCallback;

    private ProgressDialog progressDialog;

    private SurfaceView surfaceView = null;
    private Camera camera = null;
    /**
     * Gate for the shutter. The take-photo handler sets it false, and surfaceCreated and the
     * retake handler set it true again.
     */
    private boolean canTakePicture = true;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Tells onResume whether the surface outlived a pause, in which case no new surfaceCreated
     * will arrive.
     */
    private boolean surfaceAlive = false;
    /**
     * Stored by setCropSize from the recognize handler.
     */
    private int cropWidth;
    private int cropHeight;
    private int jpegQuality = 100;
    private String cutImagePath = "";// 剪裁之后的 本地身份证照片缓存地址
    private String originalImagePath = ""; // 原始的 本地身份证照片缓存地址
    /**
     * Set when a JPEG arrives.
     */
    private boolean pictureTaken = false;
    private String cardType = null; // 用来区分证件 正反面
    /**
     * JPEG bytes of the last capture; recognize crops these and onDestroy drops them.
     */
    private byte[] pictureData = null;
    /**
     * Passed as the raw-image callback to takePicture; it does nothing with the data.
     */
    private Camera.PictureCallback emptyPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    /**
     * JPEG callback for takePicture. Non-null data freezes the preview, keeps the bytes for the
     * recognize step and swaps the shutter row for the retake/recognize row.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

            /*
             * (non-Javadoc)
             *
             * @see android.hardware.Camera.PictureCallback#onPictureTaken(byte[],
             * android.hardware.Camera)
             */
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    if (data != null) {
                        pictureTaken = true;
                        ScanPictureActivity.this.camera.stopPreview();
                        ScanPictureActivity.this.pictureData = data;
                        takePhotoLayout.setVisibility(View.GONE);
                        optionLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Loggers.e(e);
                }

            }
        };

    @SuppressWarnings("deprecation")
    private Camera.Size chooseOptimalPreviewSize(List<Camera.Size> choices, int width, int height) {
        Camera.Size minSizeA = null, minSizeB = null;
        // Camera sizes are landscape (width > height) while the screen values are portrait, so the
        // ratio is formed as height over width to make them comparable.
        double aspectRatio = (double) height / width;
        double minDistanceA = Double.MAX_VALUE;
        double minDistanceB = Double.MAX_VALUE;
        if (choices != null) {
            //过滤掉 宽高比与屏幕相差过大的尺寸
            for (Camera.Size size : choices) {
                double sizeAspectRatio = (double) size.width / size.height;
                if (Math.abs(sizeAspectRatio - aspectRatio) > ASPECT_TOLERANCE) {
                    continue;
                }
                if (Math.abs(size.width - height) < minDistanceA) {
                    minDistanceA = Math.abs(size.width - height);
                    minSizeA = size;
                }
                if (Math.abs(size.height - width) < minDistanceB) {
                    minDistanceB = Math.abs(size.height - width);
                    minSizeB = size;
                }
            }
            // The two candidates are set together, so here both are non-null and differ; the log
            // prints both before the tie-break.
            if (minSizeA != minSizeB) {
                Loggers.i("widthMinSize:  " + minSizeA.width + "*" + minSizeA.height
                    + "\r\nHeightMinSize:  " + minSizeB.width + "*" + minSizeB.height);
                if (minDistanceA < minDistanceB) {
                    minSizeB = minSizeA;
                }
            } else {
                if (minSizeA == null) {
                    for (Camera.Size size : choices) {
                        double sizeAspectRatio = (double) size.width / size.height;
                        if (Math.abs(size.width - height) < minDistanceA) {
                            minDistanceA = Math.abs(size.width - height);
                            minSizeA = size;
                        }
                        if (Math.abs(size.height - width) < minDistanceB) {
                            minDistanceB = Math.abs(size.height - width);
                            minSizeB = size;
                        }
                    }
                    if (minDistanceA < minDistanceB) {
                        minSizeB = minSizeA;
                    }
                }
            }
        }
        return minSizeB;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        configureCamera(surfaceWidth, surfaceHeight, screenWidth, screenHeight);
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread and may find the camera already released, hence
                // the null check and the catch.
                if (camera != null) {
                    if (autoFocusCallback != null) {
                        if (!autoFocusSuccess || canTakePicture) {
                            try {
                                camera.autoFocus(autoFocusCallback);
                            } catch (Throwable e) {
                                Loggers.e(e);
                            }
                        }
                    }
                }
            }
        }, 1000, 4000);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAlive = true;
        try {
            if (camera != null) {
                try {
                    if (camera != null) {
                        configureCamera(0, 0, screenWidth, screenHeight);
                    }
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();

                    autoFocusCallback = new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // A successful focus locks in by cancelling the focus request and
                            // recording success; a failure clears the flag so the timer retries.
                            if (success) {
                                autoFocusSuccess = true;
                                camera.cancelAutoFocus();
                            } else {
                                autoFocusSuccess = false;
                            }
                        }
                    };
                    camera.autoFocus(autoFocusCallback);
                } catch (Throwable e) {
                    Loggers.e(e);
                }
                canTakePicture = true;
            }
        } catch (Throwable e) {
            Loggers.e(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAlive = false;
        cancelTimer();
        releaseCamera();
    }

    /*
     * 获取照相机对象
     */
    private Camera openCamera(Context context) {
        Camera camera = null;
        try {
            cameraId = CameraHelper.findCameraId(context);
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
            }
        } catch (Throwable e) {
            Loggers.e(e);
        }
        return camera;
    }

    /*
     * 设置照相机参数
     */
    @SuppressWarnings("deprecation")
    private void configureCamera(int width, int height, int screenWidth, int screenHeight) {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int metricsWidth = dm.widthPixels;
            int metricsHeight = dm.heightPixels;
            Loggers.d("DisplayMetrics api w==" + metricsWidth + " DisplayMetrics api h==" + metricsHeight
                + "  screenWidth==" + screenWidth + "  screenHeight==" + screenHeight);

            Camera.Parameters parameters = camera.getParameters();
            // The given screen size is raised to at least the DisplayMetrics size. The
            // status-bar-reduced height from initViews is therefore replaced by the full metrics
            // height before sizes are picked.
            screenWidth = screenWidth < metricsWidth ? metricsWidth : screenWidth;
            screenHeight = screenHeight < metricsHeight ? metricsHeight : screenHeight;
            parameters.set("jpeg-quality", jpegQuality);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            boolean supports144Width = false;
            for (int i = 0; i < sizes.size(); i++) {
                // 是否支持宽为 144 的预览尺寸
                if (sizes.get(i).width == 144) {
                    supports144Width = true;
                }
            }

            if (previewSize == null) {
                previewSize = chooseOptimalPreviewSize(sizes, screenWidth, screenHeight);
            }
            try {
                // On the brand compared here, the preview width and height are passed swapped when
                // no preview size of width 144 is listed; every other device uses the chosen size
                // as it is.
                if (Build.BRAND.equals("Xiaomi")) {
                    if (supports144Width) {
                        parameters.setPreviewSize(previewSize.width, previewSize.height);
                    } else {
                        parameters.setPreviewSize(previewSize.height, previewSize.width);
                    }
                } else {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }

            } catch (Throwable e) {
                Loggers.e(e);
            }
            if (pictureSize == null) {
                pictureSize = chooseOptimalPictureSize(parameters.getSupportedPictureSizes(), screenWidth,
                    screenHeight);
            }

            try {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            } catch (Throwable e) {
                Loggers.e(e);
            }
            // Display orientation is set before setParameters, so the preview appears upright on
            // the portrait screen.
            CameraHelper.setCameraDisplayOrientation(this, getCameraId(), camera);
            camera.setParameters(parameters);
        } catch (Throwable e) {
            Loggers.e(e);
        }
    }

    /**
     * Shows the given view spinning with the shutter row visible and the shutter button hidden;
     * one full turn takes 800 ms and repeats until stopRotateAnimation cancels it.
     */
    private void startRotateAnimation(View view) {
        optionLayout.setVisibility(View.GONE);
        takePhotoLayout.setVisibility(View.VISIBLE);
        takePhotoButton.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.setAnimation(rotateAnimation);
        rotateAnimation.start();

    }

    /**
     * 裁减照片到指定范围
     *
     * @param data 相应的data数据
     */
    private void saveCroppedPicture(byte[] data) {
        // Names use the current milliseconds, so each capture gets new files, and the card type
        // picks the suffix, for example 1700000000000cutfront.jpg and 1700000000000front.jpg.
        String fileName = System.currentTimeMillis() + "";
        if (CompareUtils.isIdCardFront(cardType)) {
            cutImagePath = FileUtils.getImageDir() + fileName + "cutfront" + ".jpg";
            originalImagePath = FileUtils.getImageDir() + fileName + "front.jpg";
        } else if (CompareUtils.isIdCardBack(cardType)) {
            cutImagePath = FileUtils.getImageDir() + fileName + "cutback" + ".jpg";
            originalImagePath = FileUtils.getImageDir() + fileName + "back.jpg";
        } else if (CompareUtils.isBankCard(cardType)) {
            cutImagePath = FileUtils.getImageDir() + fileName + "cutbank" + ".jpg";
            originalImagePath = FileUtils.getImageDir() + fileName + "bank.jpg";
        } else {
            // An unknown or null card type produces no files, so the Handler only closes the
            // loading dialog and the screen stays open.
            cutImagePath = "";
            originalImagePath = "";
            return;
        }

        File originalImageFile = new File(originalImagePath);
        Bitmap bm = cropBitmap(data);
        if (bm == null) {
            cutImagePath = "";
            originalImagePath = "";
        } else {
            // The cropped bitmap, not the raw JPEG, is written to originalImagePath. The compress
            // call below then reads that path and writes to cutImagePath at quality 100.
            FileUtils.saveBitmapToFile(originalImageFile, bm);

            boolean isSuccess = BitmapUtils.compressBitmapAndSave(bm, originalImagePath, cutImagePath,
                Integer.parseInt("100"));

            // The bitmap is recycled only after a successful save; a failed save clears both paths
            // instead.
            if (!isSuccess) {
                cutImagePath = "";
                originalImagePath = "";
            } else {
                if (bm != null) {
                    try {
                        bm.recycle();
                    } catch (Exception e) {
                        Loggers.e(e);
                    }
                }
            }
        }
    }

    /**
     * 裁减bitmap
     *
     * @param data 相应的data数据
     */
    private Bitmap cropBitmap(byte[] data) {
        Bitmap bm = null;
        try {
            Bitmap source = BitmapUtils.compressQuantity(data, 1024);
            if (source != null) {
                int rotation = CameraHelper.getCameraRotation(this, getCameraId(), camera);
                Matrix m = new Matrix();

                m.reset();
                m.setRotate(rotation);
                Bitmap b = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);

                int[] location = new int[2];
                recentImageView.getLocationOnScreen(location);

                // Screen position measured below the status bar, matching screenHeight, which also
                // has the bar taken off.
                int decorY = location[1] - ScreenUtil.getStatusBarHeight(this);
                int decorX = location[0];

                int w = b.getWidth();
                int h = b.getHeight();

                // 按扫描框在屏幕中的位置比例换算出在图片中的裁剪区域
                int clipW = w
                    - (2 * (int) (new BigDecimal(Double.toString(decorX)).divide(
                    new BigDecimal(Double.toString(screenWidth)), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue() * w));
                // With a measured height of 600, screenHeight 1857 and h 4000, the ratio is
                // 0.3231, rounded to 0.32, giving 1280.
                int clipH = (int) (new BigDecimal(Double.toString(recentImageView.getMeasuredHeight()))
                    .divide(new BigDecimal(Double.toString(screenHeight)), 2,
                        BigDecimal.ROUND_HALF_UP)
                    .doubleValue() * h);

                int clipX = (int) (new BigDecimal(Double.toString(decorX)).divide(
                    new BigDecimal(Double.toString(screenWidth)), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue() * w);
                int clipY;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int mFlags = getWindow().getAttributes().flags;
                    // With a translucent status bar the scaled top is moved up by the bar height;
                    // otherwise it is moved up by 5 dp. Before KitKat the raw screen offset is
                    // used without scaling.
                    if ((mFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
                        clipY = (int) (new BigDecimal(Double.toString(decorY)).divide(
                            new BigDecimal(Double.toString(screenHeight)), 2,
                            BigDecimal.ROUND_HALF_UP).doubleValue() * h)
                            - ScreenUtil.getStatusBarHeight(this);
                    } else {
                        clipY = (int) (new BigDecimal(Double.toString(decorY)).divide(
                            new BigDecimal(Double.toString(screenHeight)), 2,
                            BigDecimal.ROUND_HALF_UP).doubleValue() * h)
                            - DebugConfig.dp2px(this, 5);
                    }
                } else {
                    clipY = decorY;
                }

                // Adds 10 dp below the frame when that still fits inside the image; otherwise the
                // crop keeps the unpadded frame height.
                int clipHeight = clipH + DebugConfig.dp2px(this, 10);
                if (clipY + clipHeight <= h && clipX + clipW <= w) {
                    Loggers.d("crop bitmap sucess");
                    bm = Bitmap.createBitmap(b, clipX, clipY, clipW, clipHeight, null, true);
                } else {
                    bm = Bitmap.createBitmap(b, clipX, clipY, clipW, clipH, null, true);
                }
                // Only the rotated copy is recycled here; the cropped result is a separate bitmap
                // owned by the caller.
                b.recycle();
            }
        } catch (Exception e) {
            Loggers.d("crop bitmap failed");
            Loggers.e(e);
        }
        return bm;
    }

    @SuppressWarnings("deprecation")
    private Camera.Size chooseOptimalPictureSize(List<Camera.Size> choices, int width, int height) {
        Camera.Size minSizeA = null, minSizeB = null;
        double aspectRatio = (double) height / width;
        double minDistanceA = Double.MAX_VALUE;
        double minDistanceB = Double.MAX_VALUE;
        //过滤掉 宽高比与屏幕相差过大的尺寸
        for (Camera.Size size : choices) {
            double sizeAspectRatio = (double) size.width / size.height;
            if (Math.abs(sizeAspectRatio - aspectRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.width - height) < minDistanceA) {
                minDistanceA = Math.abs(size.width - height);
                minSizeA = size;
            }
            if (Math.abs(size.height - width) < minDistanceB) {
                minDistanceB = Math.abs(size.height - width);
                minSizeB = size;
            }
        }
        if (minSizeA != minSizeB) {
            Loggers.i("widthMinSize:  " + minSizeA.width + "*" + minSizeA.height
                + "\r\nHeightMinSize:  " + minSizeB.width + "*" + minSizeB.height);
            if (minDistanceA < minDistanceB) {
                minSizeB = minSizeA;
            }
        } else {
            if (minSizeA == null) {
                for (Camera.Size size : choices) {
                    double sizeAspectRatio = (double) size.width / size.height;
                    if (Math.abs(size.width - height) < minDistanceA) {
                        minDistanceA = Math.abs(size.width - height);
                        minSizeA = size;
                    }
                    if (Math.abs(size.height - width) < minDistanceB) {
                        minDistanceB = Math.abs(size.height - width);
                        minSizeB = size;
                    }
                }
                if (minDistanceA < minDistanceB) {
                    minSizeB = minSizeA;
                }
            }
        }
        return minSizeB;
    }

    /**
     * Does nothing, not even hiding the view, when no animation was ever started.
     */
    private void stopRotateAnimation(View view) {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            view.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Sets the screen size first, because surface callbacks and cropBitmap depend on these
        // fields.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels; //获取屏幕的宽
        screenHeight = metrics.heightPixels - ScreenUtil.getStatusBarHeight(this); //获取屏幕的高（需要减去状态栏高度）
        surfaceView = findViewById(R.id.ocrSufaceView);
        surfaceView.setZOrderOnTop(false);
        surfaceHolder = surfaceView.getHolder();
        // A translucent push-buffers surface that is not placed on top lets the camera preview
        // show under the overlay views.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        takePhotoButton = findViewById(R.id.takePhoto);

        backButton = findViewById(R.id.img_back);
        cameraTextView = findViewById(R.id.camera_txt);
        contentTextView = findViewById(R.id.content_txt);
        titleTextView = findViewById(R.id.tv_title);

        optionLayout = findViewById(R.id.scanPicture_option_ll);
        recentImageView = findViewById(R.id.recent_im);
        reTakeButton = findViewById(R.id.reTakePhoto);
        recognizeButton = findViewById(R.id.reconginize);
        takePhotoLayout = findViewById(R.id.takePhoto_ll);

        // Tapping the scan frame cancels any running focus and starts a new one.
        recentImageView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                Loggers.e(e);
            }
        }
        });
        // The type extra picks the file suffixes in saveCroppedPicture; senodTitle fills both the
        // camera text and the title, and content the body text, only when present.
        cardType = getIntent().getStringExtra("type");
        if (getIntent().getStringExtra("senodTitle") != null) {
            cameraTextView.setText(getIntent().getStringExtra("senodTitle"));
            titleTextView.setText(getIntent().getStringExtra("senodTitle"));
        }
        if (getIntent().getStringExtra("content") != null) {
            contentTextView.setText(getIntent().getStringExtra("content"));
        }

        reTakeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts the preview frozen by the capture callback and reopens capture. The
                // refocus timer restarts faster than after a surface change: first run after 100
                // ms, then every 3 s.
                try {
                    cancelTimer();
                    if (timer == null) {
                        timer = new Timer();
                    }
                    camera.startPreview();
                    canTakePicture = true;
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            try {
                                camera.cancelAutoFocus();
                                camera.autoFocus(autoFocusCallback);
                            } catch (Exception e) {
                                Loggers.e(e);
                            }
                        }
                    }, 100, 3000);
                    optionLayout.setVisibility(View.GONE);
                    takePhotoLayout.setVisibility(View.VISIBLE);
                    takePhotoButton.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    Loggers.e(e);
                }
            }
        });
        // Debounced so repeated taps do not start several crops of the same bytes.
        recognizeButton.setOnClickListener(new ClickDebounceListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pictureData != null && pictureData.length > 0) {
                    int cropWidth = (int) ScreenUtil.getScreenWidth(ScanPictureActivity.this);
                    // Scan-frame height as 2.1 times the distance from the camera text's top to
                    // the frame's bottom; for 500 px that is 1050.
                    int cropHeight =
                        (recentImageView.getBottom() - cameraTextView.getTop()) * 21 / 10;
                    setCropSize(cropWidth, cropHeight);
                    showLoading();

                    ThreadManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            saveCroppedPicture(pictureData);
                            // The empty message 0 lands on the main-looper Handler, which closes
                            // the dialog and returns the result.
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            }
        }));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The focus timer stops before capture so no autofocus call overlaps
                    // takePicture. The flag is cleared only after takePicture returns, so a failed
                    // call leaves capture allowed and the shutter row shown.
                    cancelTimer();
                    if (canTakePicture) {
                        try {
                            camera.takePicture(null, emptyPictureCallback, pictureCallback);
                            canTakePicture = false;
                        } catch (Throwable e) {
                            Loggers.e(e);
                            takePhotoLayout.setVisibility(View.VISIBLE);
                            optionLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Throwable e) {
                    Loggers.e(e);
                }
            }
        });
    }

    /**
     * Returns the cached id, looking it up once when it is still -1.
     */
    private int getCameraId() {
        if (cameraId == -1) {
            cameraId = CameraHelper.findCameraId(this);
        }
        return cameraId;
    }

    /**
     * Opens the camera only when none is held, so onResume reuses this path after onPause released
     * it. FOCUS_MODE_CONTINUOUS_VIDEO is requested here; a device that refuses it throws from
     * setParameters, which is only logged.
     */
    private void initCamera() {
        if (camera == null) {
            camera = openCamera(this);
        }
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            try {
                camera.setParameters(parameters);
            } catch (Throwable e) {
                Loggers.e(e);
            }
        } else {
            Toast.makeText(this, "请您确认是否已经授权!", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
    private void releaseCamera() {
        try {
            if (camera != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    camera.setAutoFocusMoveCallback(null);
                }
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            Loggers.e(e);
        }
    }

    /**
     * Timer.cancel drops the scheduled tasks. Nulling the field lets the next scheduler build a
     * new Timer, since a cancelled Timer cannot be rescheduled.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setCropSize(Integer width, Integer height) {
        cropHeight = height;
        cropWidth = width;
    }

    /**
     * Bound to the main looper so the worker thread's message can update the dialog and finish the
     * activity.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();

            // Both paths are non-empty only after a successful save; otherwise the screen stays on
            // the retake/recognize row so the user can try again.
            if (!StringUtils.isEmpty(cutImagePath) && !StringUtils.isEmpty(originalImagePath)
                && !isFinishing()) {
                Intent intent = new Intent();
                intent.putExtra("take_photo_cut_url", cutImagePath);
                intent.putExtra("take_photo_original_url", originalImagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    /***************************************************************/
    /******************************** Activitiy生命周期函数 *********************************/
    /***************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idverification_scan_picture);
        initViews();
        initCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the onPause cleanup; it is harmless when already done because cancelTimer and
        // releaseCamera check for null.
        Loggers.i(TAG, "onDestroy");
        pictureData = null;
        cancelTimer();
        releaseCamera();

        surfaceView = null;
        surfaceHolder = null;
    }

    @Override
    protected void onPause() {
        // Capture is blocked and the camera is released while paused. onResume reopens it, and the
        // preview restarts through surfaceCreated, which onResume calls itself when the surface
        // outlived the pause.
        super.onPause();
        Loggers.i(TAG, "onPause");
        canTakePicture = false;
        cancelTimer();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Loggers.i(TAG, "onResume");
        if (camera == null) {
            initCamera();
            // A surface that outlived the pause brings no new surfaceCreated, so the reopened
            // camera gets its preview and focus timer here.
            if (surfaceAlive) {
                surfaceCreated(surfaceHolder);
                surfaceChanged(surfaceHolder, 0, surfaceWidth, surfaceHeight);
            }
        }
    }

    /**
     * Creates the dialog lazily on first use and reuses it after that.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        displayProgress();
    }

    private void displayProgress() {
        progressDialog.showProgress();
    }

    /**
     * Skipped while finishing, and dismissLoading assumes showLoading already created the dialog.
     */
    private void dismissLoading() {
        if (!isFinishing()) {
            progressDialog.dismissProgress();
        }
    }
}
