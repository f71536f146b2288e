/*
 * Drives camera ID-card scanning through one process-wide instance that keeps at most one
 * XYIDCardChecker running. start records the activity, preview, transId and listener, then calls
 * scan. scan prepares a checker, starts it and arms a 60 000 ms timeout on a main-looper Handler.
 * Asking for another side while a checker runs stores the params in nextParams and cancels that
 * checker; its CardListener.onFinish then starts the queued scan. A finish that delivers an image
 * goes to checkCard, which sends the image for online recognition and posts success or failure to
 * the main thread through InitCommon.
 */
package com.velletix.idverification.ocr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.velletix.idverification.interf.OcrCheckListener;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.net.AuthRequester;
import com.velletix.idverification.ocr.config.GlobalConfig;
import com.velletix.idverification.ocr.entity.IdCardInfo;
import com.velletix.idverification.ocr.interf.OnOcrResultListener;
import com.velletix.idverification.ocr.utils.BitmapUtils;
import com.velletix.idverification.ocr.utils.DataUtils;
import com.velletix.idverification.utils.Loggers;
import com.velletix.ocraction.face.Image;
import com.velletix.ocraction.idcard.XYIDCardChecker;
import com.velletix.ocraction.idcard.XYIDCardError;
import com.velletix.ocraction.idcard.XYIDCardListener;
import com.velletix.ocraction.idcard.XYIDCardType;
import com.velletix.ocrcamera.view.XYCameraPreview;
import com.velletix.ocrcamera.view.utils.XYCommons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 身份证识别(OCR)的入口，单例。扫描在相机预览上用 XYIDCardChecker 检测 id_card_type 那一面，
 * 检测到身份证后经 InitCommon 联网识别，结果经 OnOcrResultListener 在主线程回调
 */
public class XYOCR {

    /** 一面身份证的扫描时限 */
    private static final long SCAN_OVERTIME_MILLIS = 60000L;

    /**
     * Created lazily by getInstents. Every caller shares this instance's state, including the
     * credentials set by init.
     */
    private static XYOCR instents;

    private boolean debug;
    private String callBackUrl = "";
    /**
     * Empty by default rather than null, so a request made before init sends empty strings.
     */
    private String memberId = "";
    private String terminalId = "";
    private String license = "";
    private String transId = "";

    /**
     * Set by start and cleared by destroyOcrScan. checkPhotoInfo passes it to
     * DataUtils.getPackageName, so after destroy that call receives null.
     */
    private Context context;
    private XYCameraPreview preview;
    private OnOcrResultListener onOcrResultListener;
    /** 正在扫描的检测器，结束(onFinish)后为 null */
    private XYIDCardChecker checker;
    /** 上一个检测器结束后要开始扫描的参数 */
    private Map<String, Object> nextParams;
    /**
     * Bound to the main looper, so the timeout and the results posted from checkCard run on the
     * main thread, whichever thread schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires SCAN_OVERTIME_MILLIS after a checker starts unless setStopScanOvertime removes it
     * first.
     */
    private final Runnable overtime = new Runnable() {
        @Override
        public void run() {
            cancelOcr();
            InitCommon.setFailedCallBack("C1003", "扫描超时");
        }
    };

    private XYOCR() {
    }

    /**
     * synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized XYOCR getInstents() {
        if (instents == null) {
            instents = new XYOCR();
        }
        return instents;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    /**
     * 商户号、终端号和 license，手动拍照的识别请求带上
     */
    public void init(String memberId, String terminalId, String license) {
        this.memberId = memberId;
        this.terminalId = terminalId;
        this.license = license;
    }

    public OnOcrResultListener getOnOcrResultListener() {
        return onOcrResultListener;
    }

    /**
     * 在 preview 上开始扫描 params 的 id_card_type 那一面
     */
    public void start(Activity activity, XYCameraPreview preview, HashMap<String, Object> params, String transId,
                      OnOcrResultListener listener) {
        // These fields are overwritten even while a scan is running. scan then makes any running
        // checker finish before the new one starts.
        this.context = activity;
        this.preview = preview;
        this.transId = transId;
        this.onOcrResultListener = listener;
        scan(params);
    }

    /**
     * 结束当前一面的扫描，接着扫描 params 的 id_card_type 那一面
     */
    public void stopOcrScan(HashMap<String, Object> params) {
        scan(params);
    }

    /**
     * 取消扫描，不再开始下一面
     */
    public void cancelOcr() {
        // The timeout is removed first so a cancelled scan is not later reported as C1003.
        setStopScanOvertime();
        // With nextParams cleared, the cancelled checker's onFinish ends scanning instead of
        // starting a queued side.
        nextParams = null;
        if (checker != null) {
            // checker stays set until its own onFinish clears it.
            checker.cancel();
        }
    }

    /**
     * 页面销毁：取消扫描并关闭相机，不再等取消的检测器结束
     */
    public void destroyOcrScan() {
        cancelOcr();
        // Forgetting checker without waiting means the cancelled checker's onFinish fails the
        // owner != checker test and is ignored.
        checker = null;
        if (preview != null) {
            preview.stopPreview();
        }
        preview = null;
        context = null;
        onOcrResultListener = null;
    }

    /**
     * 停止扫描计时(如改为手动拍照时)
     */
    public void setStopScanOvertime() {
        handler.removeCallbacks(overtime);
    }

    /**
     * 识别手动拍摄的照片，side 为 "front" 或 "back"；应答在请求线程交给 callback
     */
    public void checkPhotoInfo(String photo, String side, String transId, ResponseCallback callback) {
        // Uses the credentials from init. The transId argument becomes the request's bizNo,
        // independent of the transId given to start.
        AuthRequester.requestPhotoCheck(memberId, terminalId, license, transId, DataUtils.getCurrentDate(),
                GlobalConfig.productType, side, photo, DataUtils.getPackageName(context), callback);
    }

    private void scan(Map<String, Object> params) {
        // With no preview (before start or after destroyOcrScan) scan does nothing, so a late
        // stopOcrScan is ignored.
        if (preview == null) {
            return;
        }
        // The old timeout is cleared on both paths, so only the scan that actually starts can time
        // out.
        setStopScanOvertime();
        if (checker != null) {
            // 上一个检测器结束(onFinish)后再开始，它停下的预览才不会停掉新的扫描
            nextParams = params;
            checker.cancel();
            return;
        }
        XYIDCardChecker idCardChecker = new XYIDCardChecker(context, preview, params);
        idCardChecker.setIDCardListener(new CardListener(idCardChecker));
        Object error = idCardChecker.prepare();
        if (error != null) {
            XYIDCardError cardError = (XYIDCardError) error;
            int code = cardError.getErrorCode();
            // An empty model file maps to C1001, bad model data to C1002, and any other prepare
            // error to C2001. In all three cases checker stays null and no timeout is armed.
            InitCommon.setFailedCallBack(code == XYIDCardError.FAILED_ERROR_MODELFILE_EMPTY ? "C1001"
                    : code == XYIDCardError.FAILED_ERROR_MODELFILE_DATA_ERROR ? "C1002" : "C2001",
                    cardError.getErrorDescription());
            return;
        }
        // checker is set only after prepare succeeds, so after a failed prepare the next scan can
        // start straight away.
        checker = idCardChecker;
        checker.startWorking();
        handler.postDelayed(overtime, SCAN_OVERTIME_MILLIS);
    }

    /**
     * 检测到身份证：图片发给服务端识别，识别结果带上面别和图片
     */
    private void checkCard(Map<String, Object> result) {
        // A card was found, so the timeout stops here; the network request that follows is not
        // limited by it.
        setStopScanOvertime();
        Image image = (Image) result.get("id_card_image");
        // Every type other than ID_CARD_REVERSE counts as the front, including a missing
        // id_card_type, which defaults to ID_CARD_FRONT.
        final boolean front = XYCommons.getInt(result, "id_card_type", XYIDCardType.ID_CARD_FRONT)
                != XYIDCardType.ID_CARD_REVERSE;
        // Built from the checker's pixel array at the image's own size. The same bitmap is
        // Base64-encoded for the request and attached to the result.
        final Bitmap bitmap = Bitmap.createBitmap(image.getPixels(), image.getWidth(), image.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The success and failure methods may run on the request thread, which is why both post
        // their result to handler.
        InitCommon.checkPhotoInfo(context, "", "", BitmapUtils.bitmapToBase64(bitmap), new OcrCheckListener() {
            @Override
            public void onSuccess(final IdCardInfo idCardInfo) {
                // The side comes from the scan, not from the server answer, and the bitmap goes
                // into the field that matches it.
                idCardInfo.setIdcard_side(front ? "front" : "back");
                if (front) {
                    idCardInfo.setIdcard_front_image(bitmap);
                } else {
                    idCardInfo.setIdcard_back_image(bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InitCommon.setSucessCallBack(memberId, transId, idCardInfo);
                    }
                });
            }

            @Override
            public void onFailed(final String code, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InitCommon.setFailedCallBack(code, msg);
                    }
                });
            }
        });
    }

    /**
     * 一个检测器的回调；不是当前检测器的回调不处理
     */
    private class CardListener implements XYIDCardListener {
        /**
         * The checker this listener belongs to. It is compared with checker so callbacks from
         * replaced or destroyed checkers are dropped.
         */
        private final XYIDCardChecker owner;

        CardListener(XYIDCardChecker owner) {
            this.owner = owner;
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStatusChanged(Map<String, Object> status) {
        }

        @Override
        public void onCollectedImages(List<Image> images) {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onFinish(Map<String, Object> result) {
            if (owner != checker) {
                return;
            }
            // Cleared first so the scan started below creates a new checker instead of queuing
            // again.
            checker = null;
            // A queued side takes priority over this checker's result, because the checker was
            // cancelled to make way for it.
            if (nextParams != null) {
                Map<String, Object> params = nextParams;
                nextParams = null;
                scan(params);
            } else if (result.get("id_card_image") != null) {
                checkCard(result);
            } else {
                // No image and nothing queued, as after cancelOcr: scanning ends with only a debug
                // log and no callback.
                Loggers.d("XYOCR scan ended: " + result.get("error"));
            }
        }
    }
}
