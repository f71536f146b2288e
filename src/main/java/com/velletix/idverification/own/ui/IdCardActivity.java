/*
 * Captures both sides of an ID card in one of two ways: an automatic camera scan through XYOCR, or
 * a manual photo taken in ScanPictureActivity and checked remotely. Results from either path are
 * merged into one idCardInfo. The isFrontSide flag picks the side that the next scan, the preview
 * slot and the stored fields apply to, and it flips after each accepted side. Once both
 * isFrontDone and isBackDone are true, the merged record goes to OcrResultHolder.onResult and the
 * activity finishes; fatal errors go to onFailed and back navigation goes to onCancel. onResume
 * starts scanning unless an upload is pending, and onPause cancels scanning and drops queued
 * messages.
 */
package com.velletix.idverification.own.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velletix.idverification.R;
import com.velletix.idverification.net.JsonUtils;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.own.OcrResultHolder;
import com.velletix.idverification.own.listener.ClickDebounceListener;
import com.velletix.idverification.own.util.DebugConfig;
import com.velletix.idverification.own.util.PreviewAnimator;
import com.velletix.idverification.ocr.XYOCR;
import com.velletix.idverification.ocr.entity.IdCardBean;
import com.velletix.idverification.ocr.entity.IdCardInfo;
import com.velletix.idverification.ocr.interf.OnOcrResultListener;
import com.velletix.idverification.ocr.utils.BitmapUtils;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.ocr.utils.DataUtils;
import com.velletix.idverification.ocr.utils.FileUtils;
import com.velletix.idverification.ocr.utils.PermissionUtils;
import com.velletix.idverification.utils.StringUtils;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;
import com.velletix.idverification.own.view.OverlayView;
import com.velletix.idverification.utils.Loggers;
import com.velletix.ocraction.idcard.XYIDCardType;
import com.velletix.ocrcamera.view.XYCameraPreview;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class IdCardActivity extends BaseActivity {
    private static final String TAG = "IdCardActivity";

    // 控件
    private TextView takePhotoButton;
    private LinearLayout takePhotoLayout;
    private ProgressBar progressBar;
    public ImageView frontDefaultImage;
    public ImageView backDefaultImage;
    private ImageView frontPhotoImage;
    private ImageView backPhotoImage;
    private ImageView failedPhotoImage;
    private ImageView backButton;
    private XYCameraPreview cameraPreview;
    private OverlayView overlayView;
    private String memberId;
    private String terminalId;
    private String transId;
    private String license;
    /**
     * True means the next scan, photo request and field writes target the portrait side, and false
     * means the emblem side. It flips after each accepted side and also selects request code 1 or
     * 2.
     */
    private boolean isFrontSide = true;
    /**
     * Set to the stored image of the current side when a preview shows an error, and recycled in
     * onPause.
     */
    private Bitmap currentBitmap;
    /**
     * Accumulates the fields and images of both sides. It is created lazily on the first scan
     * result or photo result.
     */
    private VelletixOcrIdCardCallBackDate.IdCardInfo idCardInfo;
    private boolean isBackDone = false;
    private boolean isFrontDone = false;
    /**
     * What codes for messageHandler: upload results carry the server reply in obj, and the enable
     * message turns the take-photo button back on.
     */
    private int UPLOAD_RESULT_MSG = 0x01;
    private int ENABLE_BUTTON_MSG = 0x02;
    /**
     * Set when a manual photo is sent for checking and cleared when its result is handled or in
     * onPause. While it is true, onResume does not restart scanning.
     */
    private boolean isUploading = false;
    /**
     * Receives automatic scan results from XYOCR.start. It fills idCardInfo the same way
     * handleCardData does for manual photos.
     */
    private OnOcrResultListener resultListener = new OnOcrResultListener() {

        @Override
        public void onSuccess(String memberId, String transId, IdCardInfo idCardInfo) {

            // Results are dropped once the activity is finishing, or when the button exists but is
            // not itself VISIBLE.
            if (!isFinishing() && (takePhotoButton == null || takePhotoButton.getVisibility() == View.VISIBLE)) {
                if (IdCardActivity.this.idCardInfo == null) {
                    IdCardActivity.this.idCardInfo = new VelletixOcrIdCardCallBackDate.IdCardInfo();
                }

                // The side comes from the scan result itself, not from isFrontSide. isFrontSide is
                // set to match first so showCardImage picks the right preview slot.
                if (CompareUtils.isIdCardFront(idCardInfo.getIdcard_side())) {
                    // The image goes to the slot of the side the scan found.
                    isFrontSide = true;
                    showCardImage(idCardInfo.getIdcard_front_image(), false, "");
                    IdCardActivity.this.idCardInfo.setFrontImage(idCardInfo.getIdcard_front_image());
                    IdCardActivity.this.idCardInfo.setName(idCardInfo.getIdcard_name());
                    IdCardActivity.this.idCardInfo.setIdNumber(idCardInfo.getIdcard_number());
                    IdCardActivity.this.idCardInfo.setAddress(idCardInfo.getIdcard_address());
                    IdCardActivity.this.idCardInfo.setBirthday(idCardInfo.getIdcard_birthday());
                    IdCardActivity.this.idCardInfo.setNation(idCardInfo.getIdcard_nation());
                    IdCardActivity.this.idCardInfo.setGender(idCardInfo.getIdcard_gender());
                    // After the front is stored, the flag moves to the back, so the following
                    // stopScan and the next scan target the other side.
                    isFrontSide = false;
                    isFrontDone = true;
                } else {
                    isFrontSide = false;
                    showCardImage(idCardInfo.getIdcard_back_image(), false, "");
                    IdCardActivity.this.idCardInfo.setBackImage(idCardInfo.getIdcard_back_image());
                    IdCardActivity.this.idCardInfo.setAuthority(idCardInfo.getIdcard_authority());
                    IdCardActivity.this.idCardInfo.setValidDate(idCardInfo.getValid_date());
                    isBackDone = true;
                    // After the back is stored, the flag returns to the front for the next
                    // capture.
                    isFrontSide = true;
                }
                IdCardActivity.this.idCardInfo.setSide(idCardInfo.getIdcard_side());
                // Only when both sides are done does the merged record go out. Until then scanning
                // is paused and the button comes back after 300 ms.
                if (isFrontDone && isBackDone) {
                    takePhotoButton.setEnabled(false);
                    cancelOcrScan();

                    OcrResultHolder.onResult(IdCardActivity.this.idCardInfo);
                    finish();
                } else {
                    stopScan();
                    messageHandler.sendEmptyMessageDelayed(ENABLE_BUTTON_MSG, 300);
                }
            }
        }

        @Override
        public void onOnlineCheckBegin() {
            if (!isFinishing() && (takePhotoButton == null || takePhotoButton.getVisibility() == View.VISIBLE)) {
                // Views are changed through runOnUiThread so the update happens on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        takePhotoButton.setEnabled(false);
                    }
                });
            }
        }

        @Override
        public void onFailed(String resultcode, String errorMsg) {
            Loggers.i(TAG, "onFailed: resultcode=" + resultcode + "; resultMsg=" + errorMsg);
            if (!isFinishing() && (takePhotoButton == null || takePhotoButton.getVisibility() == View.VISIBLE)) {
                // handleOcrError decides whether the failure ends the activity or only shows a
                // toast and waits for a retry.
                handleOcrError(resultcode, errorMsg);
                Loggers.d("errorMsg==" + errorMsg);
            }
        }
    };

    /**
     * Created during activity construction, so it handles messages on the main thread, where
     * parsing results and touching views happen.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UPLOAD_RESULT_MSG) {
                isUploading = false;
                String resultStr = (String) msg.obj;
                Loggers.d("resultStr：" + resultStr);
                // An empty reply or a network error keeps the activity open: the current side is
                // reset so it can be photographed again.
                if (TextUtils.isEmpty(resultStr) || CompareUtils.isNetError(resultStr)) {
                    resetCardPhoto("网络异常，请稍后重试");
                } else {
                    try {
                        JSONObject json = new JSONObject(resultStr);
                        // Parsing into JSONObject first rejects replies that are not a JSON
                        // object. Any parse or mapping error falls to the catch below and ends
                        // with C0007.
                        IdCardBean bean = (IdCardBean) JsonUtils.fromJson(json.toString(), IdCardBean.class);
                        if (bean.isSuccess()) {
                            IdCardBean.DataBean dataBean = bean.getData();
                            if (dataBean == null) {
                                resetCardPhoto(bean.getErrorMsg());
                            } else {
                                // Only a data code accepted by isPhotoSuccess fills the card
                                // fields. Any other code resets the side and shows the server's
                                // description.
                                if (CompareUtils.isPhotoSuccess(dataBean.getCode())) {
                                    handleCardData(dataBean);
                                } else {
                                    resetCardPhoto(dataBean.getDesc());
                                }
                            }
                        } else {
                            // Over-limit errors end the whole flow. Other unsuccessful replies
                            // only reset the side.
                            if (CompareUtils.isOverLimit(bean.getErrorCode())) {
                                finishWithError(bean.getErrorCode(), "操作频繁，请稍后再试");
                            } else {
                                resetCardPhoto(bean.getErrorMsg());
                            }
                        }
                    } catch (Throwable throwable) {
                        Loggers.e(throwable);
                        handleFailure("C0007", "数据处理异常");
                    }
                }
            } else if (msg.what == ENABLE_BUTTON_MSG) {
                if (takePhotoButton != null) {
                    takePhotoButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Wraps the reply string in a Message so that callback threads hand it to messageHandler.
     */
    private void sendResultMessage(int result, String fileInfo) {
        Message msg = new Message();
        msg.what = result;
        msg.obj = fileInfo;
        messageHandler.sendMessage(msg);
    }

    /**
     * The slot is chosen from isFrontSide when the runnable runs, so callers set the flag before
     * calling.
     */
    private void showCardImage(final Bitmap img, final boolean showError, final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFrontSide) {
                    showCardPreview(showError, frontPhotoImage, frontDefaultImage, img, errorMsg, R.string.toast_result_idcard_error_front);
                } else {
                    showCardPreview(showError, backPhotoImage, backDefaultImage, img, errorMsg, R.string.toast_result_idcard_error_back);
                }
            }
        });
    }

    /**
     * Stores a manual photo's server result under the side given by isFrontSide, then advances the
     * flag the same way as the scan path.
     */
    private void handleCardData(IdCardBean.DataBean dataBean) {
        DecimalFormat df = new DecimalFormat(".00");

        if (isFrontSide) {
            this.idCardInfo.setName(dataBean.getId_name());
            this.idCardInfo.setIdNumber(dataBean.getId_no());
            this.idCardInfo.setAddress(dataBean.getAddress());
            this.idCardInfo.setBirthday(dataBean.getBirth());
            this.idCardInfo.setNation(dataBean.getNation());
            this.idCardInfo.setGender(dataBean.getGender());

            isFrontDone = true;
            isFrontSide = false;
        } else {
            this.idCardInfo.setAuthority(dataBean.getIssuingAuthority());
            String start = dataBean.getIssuingDate();
            String end = dataBean.getExpiryDate();
            // The validity period is stored as the issue date and the expiry date, each passed
            // through DataUtils.getDatePointStr and joined with a hyphen.
            this.idCardInfo.setValidDate(DataUtils.getDatePointStr(start) + "-" + DataUtils.getDatePointStr(end));
            isBackDone = true;
            isFrontSide = true;
        }
        this.idCardInfo.setSide(dataBean.getIdCardSide());
        // This mirrors the scan listener. With both sides done, scanning is cancelled and the
        // result is delivered; otherwise scanning pauses and the button returns after 300 ms.
        if (isFrontDone && isBackDone) {
            takePhotoButton.setEnabled(false);
            cancelOcrScan();

            OcrResultHolder.onResult(this.idCardInfo);
            finish();
        } else {
            stopScan();
            messageHandler.sendEmptyMessageDelayed(ENABLE_BUTTON_MSG, 300);
        }
    }

    private void handleFailure(String code, String message) {
        finishWithError(code, message);
    }

    private void setScanning(boolean scanning) {
    }

    /**
     * The error path toasts errorMsg, or the side's default text when errorMsg is empty, then
     * animates the failure and clears the photo. The success path shows img at full opacity.
     */
    private void showCardPreview(final boolean showError, ImageView imageView, ImageView defaultImageView, Bitmap img, String errorMsg, int errorTextRes) {
        if (showError) {
            errorMsg = TextUtils.isEmpty(errorMsg) ? getString(errorTextRes) : errorMsg;
            showToast(errorMsg);
            PreviewAnimator.animateFailure(this, imageView, defaultImageView);
            if (frontPhotoImage != null) {
                imageView.setImageDrawable(null);
                // Keeps a reference to the image already stored for this side so onPause can
                // recycle it.
                currentBitmap = isFrontSide ? idCardInfo.getFrontImage() : idCardInfo.getBackImage();
                setScanning(true);
            }
        } else {
            imageView.setImageBitmap(img);
            imageView.setAlpha(1.0f);
        }
    }

    /**
     * Marks the current side as not done, so a later success is needed before both flags can be
     * true, and shows the blank card art with an error. The back side always shows the fixed
     * shoot-error text and ignores errorMsg.
     */
    private void resetCardPhoto(String errorMsg) {
        if (isFrontSide) {
            isFrontDone = false;
            showCardImage(BitmapFactory.decodeResource(getResources(), R.drawable.idverification_ic_ocr_idcard_front), true, errorMsg);
        } else {
            isBackDone = false;
            showCardImage(BitmapFactory.decodeResource(getResources(), R.drawable.idverification_ic_ocr_idcard_back), true,
                    getString(R.string.toast_result_shoot_error));
        }
        // Scanning is paused for the same side, since isFrontSide is unchanged here, and the
        // button returns after 300 ms.
        stopScan();
        messageHandler.sendEmptyMessageDelayed(ENABLE_BUTTON_MSG, 300);
    }

    /**
     * There are three outcomes. C1003 and over-limit codes finish with a fixed message. Any other
     * code starting with "C" finishes with errorMsg, except C1008 and C0008. Everything else shows
     * a toast and lets the user retry. For example, "C1008" (if not over-limit) fails both
     * finishing tests, so only the toast, stopScan and the 300 ms re-enable happen.
     */
    private void handleOcrError(String resultCode, String errorMsg) {
        boolean isTimeout = StringUtils.equals("C1003", resultCode);
        if (isTimeout || CompareUtils.isOverLimit(resultCode)) {
            finishWithError(resultCode, isTimeout ? "扫描超时，请重试一次" : "操作频繁，请稍后再试");
        } else if (StringUtils.getNullString(resultCode).startsWith("C") && !"C1008".equals(resultCode) && !"C0008".equals(resultCode)) {
            finishWithError(resultCode, errorMsg);
        } else {
            showToast(errorMsg);
            stopScan();
            messageHandler.sendEmptyMessageDelayed(ENABLE_BUTTON_MSG, 300);
        }
    }

    /**
     * 获取intent中的参数
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        // Without an intent, the four identifiers stay null and are passed to XYOCR as they are.
        if (intent == null) {
            return;
        }
        memberId = intent.getStringExtra("orc_memberId");
        terminalId = intent.getStringExtra("orc_terminalID");
        transId = intent.getStringExtra("ocr_transId");
        license = intent.getStringExtra("orc_license");
    }

    private void showToast(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IdCardActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports the failure to OcrResultHolder before finishing, so the caller gets exactly this
     * code and message.
     */
    private void finishWithError(String code, String errorMsg) {
        progressBar.setVisibility(View.GONE);
        showToast(errorMsg);
        OcrResultHolder.onFailed(code, errorMsg);
        finish();
    }

    /**
     * findViewById must run after setContentView in onCreate, and bindListeners relies on the
     * views assigned here.
     */
    private void initViews() {
        frontPhotoImage = findViewById(R.id.img_xyown_front_idcard_photo);
        backPhotoImage = findViewById(R.id.img_xyown_back_idcard_photo);
        frontDefaultImage = findViewById(R.id.img_xyown_front_default);
        backDefaultImage = findViewById(R.id.img_xyown_back_default);
        cameraPreview = findViewById(R.id.xycp_xyown_camera_preview);
        progressBar = findViewById(R.id.pgbar_xyown_camera_loadding);
        backButton = findViewById(R.id.img_back);
        takePhotoButton = findViewById(R.id.tv_xyown_takephoto);
        overlayView = findViewById(R.id.ov_xyown_overlay);
        failedPhotoImage = findViewById(R.id.img_xyown_failed_idcard_photo);
        cameraPreview.setCameraFace(Camera.CameraInfo.CAMERA_FACING_BACK);
        takePhotoLayout = findViewById(R.id.layout_xyown_view_takephoto);

        // Posting defers the work until the overlay has been laid out, so getPreviewHeight
        // reflects its measured size when the scan layout is resized to match.
        overlayView.post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout layout = findViewById(R.id.layout_xyown_view_scan);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params.height = overlayView.getPreviewHeight();
                layout.setLayoutParams(params);
            }
        });

        // The manual capture control is shown only when DataUtils.isTakePhoto() allows it.
        // INVISIBLE keeps its space in the layout.
        if (!com.velletix.idverification.utils.DataUtils.isTakePhoto()) {
            takePhotoLayout.setVisibility(View.INVISIBLE);
        } else {
            takePhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures XYOCR with the intent credentials and the callback URL on every start, sets the
     * overlay tip and emblem for the current side, then starts scanning. Results arrive in
     * resultListener.
     */
    private void startOcr() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (isFrontSide) {
            hashMap.put("id_card_type", XYIDCardType.ID_CARD_FRONT);
        } else {
            hashMap.put("id_card_type", XYIDCardType.ID_CARD_REVERSE);
        }
        XYOCR.getInstents().init(memberId, terminalId, license);
        XYOCR.getInstents().setCallBackUrl(ConfigUrls.getCallBackUrl());
        // 设置日志是否打开
        XYOCR.getInstents().setDebug(DebugConfig.isDebug());
        // Emblem index 1 with the head emblem art goes with the front, and 2 with the national
        // emblem art goes with the back.
        overlayView.setTip(isFrontSide ? R.string.scan_tip_front : R.string.scan_tip_back, ContextCompat.getColor(this, R.color.ocr_scan_tipColor));
        overlayView.setEmblem(isFrontSide ? 1 : 2, isFrontSide ? R.drawable.idverification_ic_ocr_head_emblem : R.drawable.idverification_ic_ocr_national_emblem);
        XYOCR.getInstents().start(this, cameraPreview, hashMap, transId, resultListener);
    }

    /**
     * Hides the spinner, redraws the overlay for the side now in isFrontSide, and passes that
     * side's type to stopOcrScan. Callers flip the flag first, so the overlay already shows the
     * next side.
     */
    private void stopScan() {
        progressBar.setVisibility(View.GONE);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (isFrontSide) {
            hashMap.put("id_card_type", XYIDCardType.ID_CARD_FRONT);
        } else {
            hashMap.put("id_card_type", XYIDCardType.ID_CARD_REVERSE);
        }
        overlayView.setTip(isFrontSide ? R.string.scan_tip_front : R.string.scan_tip_back, ContextCompat.getColor(this, R.color.ocr_scan_tipColor));
        overlayView.setEmblem(isFrontSide ? 1 : 2, isFrontSide ? R.drawable.idverification_ic_ocr_head_emblem : R.drawable.idverification_ic_ocr_national_emblem);
        XYOCR.getInstents().stopOcrScan(hashMap);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdCardActivity.this.onBackPressed();
            }
        });

        // Clicks are debounced and also ignored while the spinner shows a check in progress, or
        // once both sides are done.
        takePhotoButton.setOnClickListener(new ClickDebounceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!(isFrontDone && isBackDone)) {
                    startTakePhoto();
                }
            }
        }));
    }

    private void startTakePhoto() {
        // Without the needed permissions, only a request is made and nothing is launched, so the
        // user taps again after granting.
        if (PermissionUtils.checkPermission(this, PermissionUtils.needPermissions)) {
            // The button stays disabled until onActivityResult re-enables it on cancel, or until
            // the upload result handling does.
            takePhotoButton.setEnabled(false);
            XYOCR.getInstents().setStopScanOvertime();
            Intent intent = new Intent(this, ScanPictureActivity.class);
            intent.putExtra("type", isFrontSide ? "front" : "back");
            intent.putExtra("senodTitle", isFrontSide ? "拍摄身份证人像面" : "拍摄身份证国徽面");
            intent.putExtra("content", isFrontSide ? "请将身份证人像面对准取景框拍摄" : "请将身份证国徽面对准取景框拍摄");
            // Request code 1 means front and 2 means back; onActivityResult ignores any other
            // code.
            startActivityForResult(intent, isFrontSide ? 1 : 2);
            overridePendingTransition(0, 0);
        } else {
            PermissionUtils.requestPermission(this, PermissionUtils.needPermissions);
        }
    }

    private void cancelOcrScan() {
        XYOCR.getInstents().cancelOcr();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the reference after recycling so a second call does nothing.
     */
    private void recycleBitmap() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    @Override
    protected void onError(String target) {
        super.onError(target);
        // Forwards the base class error to OcrResultHolder after the base handling.
        OcrResultHolder.onError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Loggers.i("XYOCRActivity", "onActivityResult: requestCode=" + requestCode);
        if (!(requestCode == 1 || requestCode == 2)) {
            return;
        }
        // onActivityResult runs before onResume, so setting isUploading below keeps onResume from
        // starting a scan while the photo is being checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Loggers.d("onActivityResult :" + data.toString());

            if (idCardInfo == null) {
                idCardInfo = new VelletixOcrIdCardCallBackDate.IdCardInfo();
            }

            // Both images are read from files written by ScanPictureActivity. The cropped one is
            // sent as Base64, and the uncropped one is stored and previewed.
            final String cutUrl = data.getStringExtra("take_photo_cut_url");
            final Bitmap cutBmp = BitmapUtils.getBitmapFormFile(cutUrl);
            final String originalUrl = data.getStringExtra("take_photo_original_url");
            Bitmap originalBmp = BitmapUtils.getBitmapFormFile(originalUrl);
            final String base64 = BitmapUtils.bitmapToBase64(cutBmp);
            if (isFrontSide) {
                idCardInfo.setFrontImage(originalBmp);
            } else {
                idCardInfo.setBackImage(originalBmp);
            }

            if (cameraPreview != null) {
                cameraPreview.start();
            }
            progressBar.setVisibility(View.VISIBLE);
            takePhotoButton.setEnabled(false);
            isUploading = true;
            showCardImage(originalBmp, false, null);
            // The reply callback deletes both temporary files, then posts the reply to
            // messageHandler for parsing on the main thread.
            XYOCR.getInstents().checkPhotoInfo(base64, isFrontSide ? "front" : "back", transId,
                    new ResponseCallback() {
                        @Override
                        public void responseResult(String remoteResult) {
                            Loggers.d(remoteResult);
                            FileUtils.delFile(cutUrl);
                            FileUtils.delFile(originalUrl);
                            sendResultMessage(UPLOAD_RESULT_MSG, remoteResult);
                        }
                    });
        } else if (resultCode == Activity.RESULT_CANCELED) {
            takePhotoButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancellation is reported after the base class has handled the back press.
        super.onBackPressed();
        OcrResultHolder.onCancel();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idverification_idcard);
        readIntentExtras();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Loggers.i(TAG, "onDestroy");
        // Releases the XYOCR scan resources when the activity is destroyed.
        XYOCR.getInstents().destroyOcrScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Loggers.i(TAG, "onPause");
        // Clearing isUploading means the next onResume restarts scanning even if a check was
        // pending. Removing UPLOAD_RESULT_MSG discards any result already queued.
        isUploading = false;
        cancelOcrScan();
        recycleBitmap();
        setScanning(false);
        if (messageHandler != null) {
            messageHandler.removeMessages(UPLOAD_RESULT_MSG);
            messageHandler.removeMessages(ENABLE_BUTTON_MSG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Loggers.i(TAG, "onResume: mTakePicUpload=" + isUploading);
        // Scanning restarts on every resume except right after a manual photo was sent for
        // checking.
        if (!isUploading) {
            startOcr();
        }
    }
}
