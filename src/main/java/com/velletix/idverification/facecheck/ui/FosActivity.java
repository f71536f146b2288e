/*
 * Runs a face liveness check on a full-screen camera preview and returns the outcome to the
 * calling activity. onCreate wires the views, reads the caller's ids from the intent, builds an
 * action checker configured by buildConfig, and initialises and starts it on a background thread
 * while a loading dialog shows. The checker then reports through actionListener: onReady hides the
 * dialog and records readyTime, onStatusChanged turns each status map into a tip, sound and
 * animation, onCollectedImages keeps the first image, and onFinish sets the result and closes the
 * screen. onPause releases the checker, stops media and timers and finishes the activity, so a
 * check never continues once the screen leaves the foreground.
 */
package com.velletix.idverification.facecheck.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velletix.action.callback.ActionCallback;
import com.velletix.camera.view.XYCameraPreview;
import com.velletix.idverification.R;
import com.velletix.idverification.facecheck.config.XYIDVerificationLivenessActionType;
import com.velletix.idverification.facecheck.util.MediaUtils;
import com.velletix.idverification.facecheck.util.ProgressDialog;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.DataUtils;
import com.velletix.idverification.utils.Loggers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活体中心类
 * <p/>
 */
public class FosActivity extends AppCompatActivity {

    private static final String TAG = "FosActivity";
    /*
     * 是否用户取消
     */
    private boolean userCancelled = false;
    private LinearLayout previewBackground;
    private com.velletix.action.core.ActionChecker actionChecker;
    private CheckBox soundCheckBox;
    /**
     * Written on the main thread by releaseActionChecker and initActionChecker and read by the
     * init thread; volatile so that thread sees a release without taking a lock.
     */
    private volatile boolean checkStopped = false;
    private TextView tipsView;
    private ImageView actionImage;
    private MediaUtils mediaUtils;
    private XYCameraPreview cameraPreview;
    private ImageView backButton;
    private AnimationDrawable animationDrawable; //摇头=点头Drawable
    private BroadcastReceiver closeReceiver;
    private ProgressDialog progressDialog;

    /**
     * Wall-clock millis of the latest status callback and of onReady; their difference drives the
     * 25 second cut-off in onStatusChanged.
     */
    private long statusTime;
    private long readyTime;
    /**
     * The tip last shown; it is matched by substring against string resources to choose the voice
     * prompt and animation.
     */
    private String currentTip;
    /**
     * First image from onCollectedImages; while it is null, onFinish sets no success result.
     */
    private byte[] facePhoto;
    //参数
    private String merchantId, terminalId;
    private String tradeNo;
    private String transId;
    /**
     * Callbacks the checker reports to; onFinish does nothing once the user has pressed back, so a
     * cancel never sets a face result.
     */
    private ActionCallback actionListener = new ActionCallback() {

        @Override
        public void onReady() {
            Loggers.i(TAG, "onReady");
            hideLoading();
            tipsView.setText(getString(R.string.tips_camera));
            readyTime = System.currentTimeMillis();
        }

        @Override
        public void onCollectedImages(List<byte[]> images) {
            Loggers.i(TAG, "onCollectedImages: images=" + images);
            // A null or empty list leaves any earlier photo in place.
            if (images == null || images.isEmpty()) {
                return;
            }
            Loggers.i(TAG, "onCollectedImages: size=" + images.size());
            facePhoto = images.get(0);
        }

        @Override
        public void onStatusChanged(Map<String, Object> statusInfo) {
            Loggers.i(TAG, "onStatusChanged: " + statusInfo.toString());
            statusTime = System.currentTimeMillis();
            // These casts unbox directly, so each status map must carry both keys as booleans.
            boolean actionResult = (boolean) statusInfo.get("action_result");
            boolean actionBegin = (boolean) statusInfo.get("action_begin");
            ((Integer) statusInfo.get("alive_action")).intValue();
            // While an action is in progress the tip is the action's name; once that action
            // passes, the tip becomes the pass message and the checker is told the action is
            // finished.
            if (actionBegin) {
                currentTip = (String) statusInfo.get("action_name");
                if (actionResult) {
                    currentTip = getString(R.string.check_pass);
                    actionChecker.finishAction();
                }
            } else {
                // Before an action starts, the face-position and lighting flags pick the tip in
                // priority order: too large, too small, too bright, too dark; when none is set, no
                // face is assumed and the move-into-frame prompt plays.
                Boolean areaLarge = (Boolean) statusInfo.get("area_large");
                Boolean areaSmall = (Boolean) statusInfo.get("area_small");
                Boolean bright = (Boolean) statusInfo.get("bright");
                Boolean dark = (Boolean) statusInfo.get("dark");
                com.velletix.action.config.ActionError error = (com.velletix.action.config.ActionError) statusInfo.get("error");
                if (areaLarge) {
                    currentTip = getString(R.string.tips_faraway);
                } else if (areaSmall) {
                    currentTip = getString(R.string.tips_near);
                } else if (bright) {
                    currentTip = getString(R.string.tips_bright);
                } else if (dark) {
                    currentTip = getString(R.string.tips_dark);
                } else {
                    //没有检测出人脸
                    currentTip = getString(R.string.tips_no_face);
                    mediaUtils.startMedia(R.raw.idverification_move_into_rect, currentTip);
                }
            }
            // Positional and lighting tips get no voice or animation here; any other tip is
            // matched against each action's name in turn, so a tip containing the blink text plays
            // the blink sound and eye animation. A tip matching none of them leaves sound and
            // animation as they were.
            if (!currentTip.contains(getString(R.string.tips_faraway))
                    && !currentTip.contains(getString(R.string.tips_near))
                    && !currentTip.contains(getString(R.string.tips_bright))
                    && !currentTip.contains(getString(R.string.tips_dark))) {
                //提示语
                if (currentTip.contains(getString(R.string.common_blink))) {
                    mediaUtils.startMedia(R.raw.idverification_blink, currentTip);
                    startAnimation(R.drawable.idverification_anim_eye);
                } else if (currentTip.contains(getString(R.string.common_yaw_right))) {
                    mediaUtils.startMedia(R.raw.idverification_to_right, currentTip);
                    startAnimation(R.drawable.idverification_anim_right);
                } else if (currentTip.contains(getString(R.string.common_yaw_left))) {
                    mediaUtils.startMedia(R.raw.idverification_to_left, currentTip);
                    startAnimation(R.drawable.idverification_anim_left);
                } else if (currentTip.contains(getString(R.string.common_nod_updown))) {
                    mediaUtils.startMedia(R.raw.idverification_nod, currentTip);
                    startAnimation(R.drawable.idverification_anim_nod);
                } else if (currentTip.contains(getString(R.string.common_open_mouth))) {
                    mediaUtils.startMedia(R.raw.idverification_open_mouth, currentTip);
                    startAnimation(R.drawable.idverification_anim_open_mouth);
                }

            }
            // Ends the check once 25 000 ms have passed since onReady; for example ready at 1 000
            // and a status at 26 000 gives 25 000, which finishes it. readyTime stays 0 until
            // onReady, so a status arriving before it already exceeds the limit.
            if ((statusTime - readyTime) >= 25 * 1000) {
                actionChecker.finishAction();
            }
            tipsView.setText(currentTip);
        }

        @Override
        public void onFinish(Map<String, Object> resultInfo) {
            Loggers.i(TAG, "onFinish: " + resultInfo);
            com.velletix.action.config.ActionError error = (com.velletix.action.config.ActionError) resultInfo.get("error");
            // After a back press nothing here runs, so no result is set.
            if (!userCancelled) {
                // An error stops the preview and returns RESULT_CANCELED with the error code under
                // face_error_code.
                if (error != null) {
                    stopCamera();
                    Intent mIntent = new Intent();
                    mIntent.putExtra("face_error_code", error.getCode());
                    setResult(RESULT_CANCELED, mIntent);
                    finish();
                } else {
                    // On success the caller's ids are echoed back; result code 3 is set, with the
                    // photo, only when a photo was collected, otherwise the activity finishes with
                    // no result set here.
                    Intent data = new Intent();
                    data.putExtra("tradeNo", tradeNo);
                    data.putExtra("merchantID", merchantId);
                    data.putExtra("terminalID", terminalId);
                    data.putExtra("trans_id", transId);
                    if (facePhoto != null) {
                        data.putExtra("face_photo_byte", facePhoto);
                        setResult(3, data);
                    }
                    // Stopping before finish ends detection at once; releaseActionChecker in
                    // onPause checks isStopped again, so stop is not called a second time.
                    if (!actionChecker.isStopped()) {
                        actionChecker.stop();
                    }
                    if (mediaUtils != null) {
                        mediaUtils.stopMedia();
                    }
                    FosActivity.this.finish();
                }
            }
        }
    };

    private Handler handler = new Handler();
    /**
     * Upper bound for the loading dialog: onCreate hides it after this many ms even if onReady
     * never arrives.
     */
    private long executeTime = 5 * 1000;

    /**
     * 设置摇头或眨眼布局
     */
    private void startAnimation(int id) {
        // Each call sets a new animation list as the image background and starts the drawable read
        // back from it.
        actionImage.setBackgroundResource(id);
        animationDrawable = (AnimationDrawable) actionImage.getBackground();
        animationDrawable.start();
    }

    /**
     * findView
     */
    private void findViews() {
        cameraPreview = findViewById(R.id.camera_preview);
        previewBackground = findViewById(R.id.activity_step3_camerapreview_bg);
        tipsView = findViewById(R.id.activitiy_step3_tips_tv);
        soundCheckBox = findViewById(R.id.activity_step3_sound_cb);
        actionImage = findViewById(R.id.activity_step_3_iv);
        backButton = findViewById(R.id.btn_back);


    }

    /**
     * setListener
     */
    private void setListeners() {
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked means muted; the stored preference holds the opposite, whether sound
                // should play, so readIntent can restore the box on the next launch.
                if (isChecked) {
                    mediaUtils.closeSound();
                } else {
                    mediaUtils.openSound();
                }
                DataUtils.setPlaySound(!isChecked);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FosActivity.this.finish();
            }
        });
    }

    /**
     * init
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        // Only read when an intent exists. Setting the box checked fires the listener, which uses
        // mediaUtils, so mediaUtils must be created first, as onCreate does.
        if (intent != null) {
            merchantId = intent.getStringExtra("merchantID");
            terminalId = intent.getStringExtra("terminalID");
            tradeNo = intent.getStringExtra("tradeNo");
            transId = intent.getStringExtra("trans_id");
            if (DataUtils.isPlaySound()) {
                soundCheckBox.setChecked(false);

            } else {
                soundCheckBox.setChecked(true);

            }

        }
    }

    private void stopAnimation() {
        if (actionImage != null) {
            // Does nothing before any animation has started or once it has stopped.
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }

    }

    /**
     * 初始化活体检测
     */
    private void initActionChecker() {
        Loggers.i(TAG, "initActionChecker");
        // Reset before the new thread starts so a release from an earlier run does not block this
        // one.
        checkStopped = false;

        tipsView.setText(this.getString(R.string.common_face_init_notice));
        actionChecker = new com.velletix.action.core.ActionChecker(this, cameraPreview, buildConfig());
        actionChecker.setListener(actionListener);
        // init() runs off the main thread, on this checker. checkStopped is read before init and
        // again before start, so a release at either point stops this thread there.
        final com.velletix.action.core.ActionChecker checker = actionChecker;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Loggers.i(TAG,"run: ");
                if (!checkStopped) {
                    Object initOrErrorInfo = checker.init();
                    // init returns an ActionError on failure; its code goes back under
                    // face_error_code with RESULT_CANCELED and the screen closes without starting
                    // the checker.
                    if (initOrErrorInfo instanceof com.velletix.action.config.ActionError) {
                        Loggers.e(((com.velletix.action.config.ActionError) initOrErrorInfo).getMessage());
                        Intent mIntent = new Intent();
                        mIntent.putExtra("face_error_code", ((com.velletix.action.config.ActionError) initOrErrorInfo).getCode());
                        setResult(RESULT_CANCELED, mIntent);
                        FosActivity.this.finish();
                    } else {
                        synchronized (checker) {
                            if (!checkStopped) {
                                checker.start();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private void stopCamera() {
        stopAnimation();
        cameraPreview.stopPreview();
    }

    /**
     * 释放活体检测
     */
    private void releaseActionChecker() {
        // Set first so the init thread, which holds its own reference, sees the release before it
        // can start; the listener is cleared so later callbacks reach nothing here, and the field
        // is nulled so a second call does nothing.
        checkStopped = true;
        if (actionChecker != null) {
            actionChecker.setListener(null);
            if (!actionChecker.isStopped()) {
                actionChecker.stop();
            }
            actionChecker = null;
        }

    }

    /**
     * 设置相机画面
     */
    private void setupCamera() {
        cameraPreview.showFaceObjects(false);
        cameraPreview.setKeepScreenOn(true);
    }

    /**
     * 设置活体检测动作参数
     */
    private Map<String, Object> buildConfig() {
        // ACTION14 is the default; the ThreeActions and FourActions settings switch to ACTION13
        // and ACTION12. The map handed to the checker carries only action_type.
        com.velletix.action.config.XYActionType actiontype = com.velletix.action.config.XYActionType.ACTION14;
        XYIDVerificationLivenessActionType actionConfig = com.velletix.idverification.config.IDVerificationConfig.getLivenessActionType();
        if (actionConfig == XYIDVerificationLivenessActionType.XYIDVerificationLivenessThreeActions) {
            actiontype = com.velletix.action.config.XYActionType.ACTION13;
        } else if (actionConfig == XYIDVerificationLivenessActionType.XYIDVerificationLivenessFourActions) {
            actiontype = com.velletix.action.config.XYActionType.ACTION12;
        }
        Map<String, Object> actionConfigMap = new HashMap<String, Object>();
        actionConfigMap.put("action_type", actiontype);
        return actionConfigMap;
    }

    /**
     * 注册广播
     */
    private void registerCloseReceiver() {
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Loggers.d("action:" + action);
                // A broadcast matching the close filter closes the screen only if CompareUtils
                // also accepts its action.
                if (CompareUtils.isActionClosePages(action)) {
                    FosActivity.this.finish();
                }
            }
        };
        IntentFilter intentFilter = DataUtils.getCloseFilter();
        registerReceiver(closeReceiver, intentFilter);
    }

    public void showLoading() {
        // The dialog is created once and never while finishing; later calls reuse it, and if it
        // was never created nothing is shown.
        if (progressDialog == null && !this.isFinishing()) {
            progressDialog = new ProgressDialog(this);
        }
        if (progressDialog != null) {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.showProgress();
        }

    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissProgress();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idverification_fo_s);
        //组件初始化
        findViews();
        //设置监听
        setListeners();
        registerCloseReceiver();
        mediaUtils = new MediaUtils(this);
        readIntent();
        // The preview starts on a solid black background that the handler turns transparent after
        // 500 ms; the loading dialog shows last and is hidden by onReady or after executeTime,
        // whichever comes first.
        previewBackground.setBackgroundResource(R.color.color_000000);
        //设置相机
        setupCamera();
        //初始化
        initActionChecker();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewBackground.setBackgroundResource(R.color.color_transparency);
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, executeTime);

        showLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marking the cancel before finish makes onFinish skip setting any result.
            userCancelled = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // All steps share one try, so an exception in one is logged and skips the steps after
            // it in the block, but finish below still runs.
            releaseActionChecker();
            hideLoading();
            // Removing every callback cancels the pending background and loading timers posted in
            // onCreate.
            handler.removeCallbacksAndMessages(null);
            if (mediaUtils != null) {
                mediaUtils.stopMedia();
            }
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
        } catch (Exception e) {
            Loggers.e(e);
        }
        this.finish();
    }
}
