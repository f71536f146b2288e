/*
 * Decides whether the user must accept service agreements before a verification flow continues,
 * and reports the outcome to a caller-supplied callback. requestAgreement stores the member,
 * product, function and device values, and checkAgreement then uses them. A stored "Y" for the
 * product skips the dialog. Otherwise agreement JSON comes from the network, then a per-product
 * cache, then a built-in default, each tried when the one before fails. Each path ends in a
 * handler message (0 show dialog, 1 report success, 2 report failure) that runs on the main
 * thread.
 */
package com.velletix.idverification.agreement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.velletix.idverification.agreement.agrementhttp.NetResponseUtils;
import com.velletix.idverification.agreement.agrementhttp.entity.AgrementEntity;
import com.velletix.idverification.agreement.agrementhttp.interf.NetResponseListener;
import com.velletix.idverification.agreement.agrementui.PrivacyDialogActivity;
import com.velletix.idverification.agreement.agrementutils.ErrorCode;
import com.velletix.idverification.agreement.agrementutils.SharedPreUtils;
import com.velletix.idverification.callback.VerificationCallback;
import com.velletix.idverification.net.JsonUtils;
import com.velletix.idverification.utils.Loggers;

import java.lang.ref.WeakReference;

/**
 * agrement 协议管理
 *
 * 从网络获取协议信息数据
 *
 */
public class AgreementManager {

    /**
     * Prefix of the preference key for cached agreement JSON; for a subProductType of X the key is
     * "AGREEMENT_INFO_X".
     */
    private static final String AGREEMENT_INFO = "AGREEMENT_INFO";
    /**
     * Last-resort agreement JSON. Its merchantAgreement has openStatus "OPEN" and it holds two
     * baseAgreements, so parsing it passes every check in handleAgreementInfo and sends message 0.
     */
    private static final String DEFAULT_AGREEMENT_INFO = "{\n" + "    \"success\": true,\n" + "    \"data\": {\n"
        + "        \"merchantAgreement\": {\n" + "            \"id\": null,\n"
        + "            \"createdAt\": null,\n" + "            \"createdBy\": null,\n"
        + "            \"updatedAt\": null,\n" + "            \"updatedBy\": null,\n"
        + "            \"merchantCode\": null,\n" + "            \"merchantName\": null,\n"
        + "            \"packageName\": null,\n" + "            \"operateSystem\": null,\n"
        + "            \"openStatus\": \"OPEN\",\n" + "            \"productSubCode\": null,\n"
        + "            \"productFunctionCode\": null,\n" + "            \"usableFlag\": null\n" + "        },\n"
        + "        \"baseAgreements\": [\n" + "            {\n" + "                \"id\": 1,\n"
        + "                \"createdAt\": 1554383582000,\n" + "                \"createdBy\": \"liming\",\n"
        + "                \"updatedAt\": 1554383582000,\n" + "                \"updatedBy\": \"liming\",\n"
        + "                \"agreementNo\": \"20190404000000000000000000000001\",\n"
        + "                \"agreementClassify\": \"XYFWXY\",\n"
        + "                \"agreementName\": \"示例科技服务协议\",\n"
        + "                \"productSubCode\": \"FACE_CHECK\",\n"
        + "                \"productChannelCode\": \"\",\n" + "                \"version\": \"1.0.0\",\n"
        + "                \"content\": \"\",\n"
        + "                \"htmlAddress\": \"https://agreements.example/blank/agreementH5Ocr\"\n"
        + "            },\n" + "            {\n" + "                \"id\": 2,\n"
        + "                \"createdAt\": 1554383582000,\n" + "                \"createdBy\": \"liming\",\n"
        + "                \"updatedAt\": 1554383582000,\n" + "                \"updatedBy\": \"liming\",\n"
        + "                \"agreementNo\": \"20190404000000000000000000000002\",\n"
        + "                \"agreementClassify\": \"YSZC\",\n"
        + "                \"agreementName\": \"隐私政策\",\n"
        + "                \"productSubCode\": \"FACE_CHECK\",\n"
        + "                \"productChannelCode\": \"\",\n" + "                \"version\": \"1.0.0\",\n"
        + "                \"content\": \"\",\n"
        + "                \"htmlAddress\": \"https://agreements.example/blank/agreementH5Privacy\"\n" + "            }\n"
        + "        ]\n" + "    },\n" + "    \"errorCode\": null,\n" + "    \"errorMsg\": null\n" + "}";

    private static final String TAG = "AgrementSDK";
    /**
     * Set by handleAgreementInfo just before message 0 and read by the handler to start the
     * dialog.
     */
    private AgrementEntity.DataBean dataBean;
    /**
     * Code and message pair for messages 1 and 2; it is always assigned before one of those
     * messages is sent.
     */
    private Pair<String, String> errorData;
    /**
     * Only assigned on the path where the agreement is not yet signed, so the cache and sign-state
     * helpers find no context on the "Y" path.
     */
    private WeakReference<Context> weakReference;
    /**
     * Set when a check starts and cleared only in handleMessage, so a check whose network reply
     * never arrives blocks later checks.
     */
    private boolean isRequesting = false;
    private VerificationCallback protocolCallback;
    /**
     * memberId, subProductType, functionCode and deviceId are all filled only by requestAgreement.
     */
    private String memberId;
    private String subProductType;
    private String functionCode;
    private String deviceId;

    /**
     * 协议弹窗的结果回调：同意后记录签署状态并上报.
     */
    private VerificationCallback requestCallback = new VerificationCallback() {

        @Override
        public void onFail(String code, String msg) {
            protocolCallback.onFail(code, msg);
        }

        // On acceptance, the "Y" stored here under subProductType makes the next checkAgreement
        // skip the dialog.
        @Override
        public void onSuccess(String code, String msg) {
            if (weakReference != null && weakReference.get() != null) {
                SharedPreUtils.setAgrement(weakReference.get(), subProductType, "Y");
            }
            protocolCallback.onSuccess(code, msg);
            // Reports the SIGNED state with the values from requestAgreement; it runs after the
            // caller has already been told of success.
            NetResponseUtils.requestSaveAgrement(deviceId, functionCode, subProductType, "SIGNED", memberId, null);
        }
    };
    private static AgreementManager instance;

    private AgreementManager() {

    }

    /**
     * Lazily creates the single shared instance, checking again inside the lock so two racing
     * threads still create only one.
     */
    public static AgreementManager getInstance() {
        if (instance == null) {
            synchronized(AgreementManager.class) {
                if (instance == null) {
                    instance = new AgreementManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the values. It must be called before checkAgreement, which reads them for the
     * sign-state lookup, the network query and the cache key.
     */
    public void requestAgreement(String memberId, String subProductType, String functionCode, String deviceId) {
        this.memberId = memberId;
        this.subProductType = subProductType;
        this.functionCode = functionCode;
        this.deviceId = deviceId;
    }

    /**
     * Bound to the main looper, so callbacks and the Activity launch run on the main thread
     * whichever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Loggers.i(TAG, "handleMessage: msg=" + msg);
            // Clearing the flag here first lets a new checkAgreement start once any outcome has
            // been delivered.
            isRequesting = false;
            if (protocolCallback != null) {
                if (msg.what == 0) {
                    Loggers.i(TAG, "handleMessage: msg= " + msg.what + " dataBean=" + String.valueOf(dataBean));
                    // With the context gone the dialog cannot open, so the flow reports success
                    // with CODE_00000 instead of blocking.
                    if (weakReference == null || weakReference.get() == null) {
                        protocolCallback.onSuccess(ErrorCode.CODE_00000.getErrorCode(),
                            ErrorCode.CODE_00000.getErrorMsg());
                    } else {
                        Context context = weakReference.get();
                        if (context != null) {
                            PrivacyDialogActivity.start(context, dataBean);
                        } else {
                            protocolCallback.onFail(ErrorCode.CODE_C1019.getErrorCode(),
                                ErrorCode.CODE_C1019.getErrorMsg());
                        }
                    }

                } else if (msg.what == 1) {
                    Loggers.i(TAG, "handleMessage: msg= " + msg.what + " errorData=" + String.valueOf(errorData));
                    // Message 1 is a success that needs no dialog, for example an agreement
                    // already signed or one with a non-OPEN merchant status.
                    if (errorData != null) {
                        protocolCallback.onSuccess(errorData.first, errorData.second);
                    } else {
                        protocolCallback.onSuccess(ErrorCode.CODE_C1019.getErrorCode(),
                            ErrorCode.CODE_C1019.getErrorMsg());
                    }
                } else if (msg.what == 2) {
                    Loggers.i(TAG, "handleMessage: msg= " + msg.what + " errorData=" + String.valueOf(errorData));
                    if (errorData != null) {
                        protocolCallback.onFail(errorData.first, errorData.second);
                    } else {
                        protocolCallback.onFail(ErrorCode.CODE_C1019.getErrorCode(),
                            ErrorCode.CODE_C1019.getErrorMsg());
                    }
                }
            }
        }
    };

    /**
     * A call made while another is in flight returns at once and never calls its callback. The
     * callback passed here replaces the one stored for later messages.
     */
    public void checkAgreement(Context context, VerificationCallback callback) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        protocolCallback = callback;
        String agrement = SharedPreUtils.getAgrement(context, subProductType);
        // Signed state is kept per subProductType, so a product signed earlier goes straight to
        // message 1 with CODE_00000.
        if ("Y".equals(agrement)) {
            // 不用弹出来
            errorData = new Pair<>(ErrorCode.CODE_00000.getErrorCode(), ErrorCode.CODE_00000.getErrorMsg());
            handler.sendEmptyMessage(1);
        } else {
            // 弹出
            weakReference = new WeakReference<>(context);

            // The app's package name is sent so the server can return agreements for this app.
            String packageName = context.getPackageName();
            NetResponseUtils.requestAgrementSearch(memberId, packageName, functionCode, subProductType,
                new NetResponseListener() {
                    @Override
                    public void responseResult(String result) {
                        Loggers.i(TAG, "responseResult: result=" + result);
                        // An empty reply or the literal "-1" counts as a network failure and falls
                        // back to the cached copy.
                        if (TextUtils.isEmpty(result) || "-1".equals(result)) {
                            handleCacheInfo();
                        } else {
                            handleNetSuccess(result);
                        }
                    }
                });
        }
    }

    /**
     * Any parse or data error in the server reply falls through to the built-in default; the cache
     * is skipped on this path.
     */
    private void handleNetSuccess(String agreementInfo) {
        Loggers.i(TAG, "handleNetSuccess");
        try {
            handleAgreementInfo(agreementInfo, true);
        } catch (Exception e) {
            Loggers.e(TAG, "handleNetSuccess: message=" + e.getMessage());
            handleDefaultInfo();
        }
    }

    /**
     * Reads the cache saved from the last successful server reply, or uses the default when
     * nothing is cached or no context is left.
     */
    private void handleCacheInfo() {
        Loggers.i(TAG, "handleCacheInfo");
        String agreementInfo = getAgreementInfo();
        if (TextUtils.isEmpty(agreementInfo)) {
            agreementInfo = getDefaultAgreementInfo();
        }
        try {
            handleAgreementInfo(agreementInfo, false);
        } catch (Exception e) {
            Loggers.i(TAG, "handleCacheInfo: message=" + e.getMessage());
            handleDefaultInfo();
        }
    }

    /**
     * Last fallback; only a failure here reports CODE_C1019 through message 2.
     */
    private void handleDefaultInfo() {
        Loggers.i(TAG, "handleDefaultInfo");
        try {
            handleAgreementInfo(getDefaultAgreementInfo(), false);
        } catch (Exception e) {
            Loggers.i(TAG, "handleNativeInfo: message=" + e.getMessage());
            errorData = new Pair<>(ErrorCode.CODE_C1019.getErrorCode(), ErrorCode.CODE_C1019.getErrorMsg());
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Exceptions, including a parse error or an empty agreement list, go back to the calling
     * handler, which picks the next source. fromServer controls whether the raw JSON is cached.
     */
    private void handleAgreementInfo(String agreementInfo, boolean fromServer) throws Exception {
        AgrementEntity agrementEntity = (AgrementEntity) JsonUtils.fromJson(agreementInfo, AgrementEntity.class);
        if (agrementEntity.isSuccess()) {
            // Only successful server replies are cached, so cached data always came from a reply
            // whose success flag was true.
            if (fromServer) {
                saveAgreementInfo(agreementInfo);
            }
            AgrementEntity.DataBean.MerchantAgreement merchantAgreement = null;
            if (agrementEntity.getData() != null) {
                merchantAgreement = agrementEntity.getData().getMerchantAgreement();
            }
            // A missing merchantAgreement is treated like "OPEN"; any other status, such as
            // "CLOSE", skips the dialog and reports CODE_00000.
            if (merchantAgreement != null && !"OPEN".equals(merchantAgreement.getOpenStatus())) {
                errorData = new Pair<>(ErrorCode.CODE_00000.getErrorCode(), ErrorCode.CODE_00000.getErrorMsg());
                handler.sendEmptyMessage(1);
            } else {
                dataBean = agrementEntity.getData();
                // Throwing here hands control to the caller's fallback; the default JSON, with two
                // agreements, passes this check.
                if (dataBean == null || dataBean.getBaseAgreements() == null || dataBean.getBaseAgreements().isEmpty()) {
                    throw new IllegalAccessException("handle data error!");
                }
                handler.sendEmptyMessage(0);
            }

        } else {
            // Appending "" turns a null code into the text "null", which never matches "S1000" and
            // so leads to the cache.
            String errorCode = agrementEntity.getErrorCode() + "";
            // "S1000" is the one server error passed to the caller as a failure with the server's
            // own code and message.
            if ("S1000".equals(errorCode)) {
                errorData = new Pair<>(errorCode, agrementEntity.getErrorMsg() + "");
                handler.sendEmptyMessage(2);
            } else {
                // Any other server error is handled like a network failure by using the cached or
                // default JSON.
                handleCacheInfo();
            }
        }
    }

    /**
     * Writes nothing if the context has been collected, and the cache then keeps its older
     * contents.
     */
    private void saveAgreementInfo(String agreementInfo) {
        if (weakReference != null && weakReference.get() != null) {
            SharedPreUtils.setAgrement(weakReference.get(), AGREEMENT_INFO + "_" + subProductType, agreementInfo);
        }
    }

    /**
     * Returns an empty string when the context is gone, and handleCacheInfo then uses the default
     * JSON.
     */
    private String getAgreementInfo() {
        if (weakReference != null && weakReference.get() != null) {
            return SharedPreUtils.getAgrement(weakReference.get(), AGREEMENT_INFO + "_" + subProductType);
        }
        return "";
    }

    private String getDefaultAgreementInfo() {
        return DEFAULT_AGREEMENT_INFO;
    }

    /**
     * Returns the callback that records acceptance and reports SIGNED before forwarding to the
     * caller's callback.
     */
    public VerificationCallback getCallback() {
        return requestCallback;
    }
}
