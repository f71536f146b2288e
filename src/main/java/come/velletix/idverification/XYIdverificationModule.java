/*
 * Bridges the identity verification SDK to the web view's JavaScript. The constructor initialises
 * the SDK singleton from feature config. jsmethod_configuration sets its display and behaviour
 * flags. The two verify methods start an SDK flow and turn the callback's entity into JSON,
 * replacing Bitmaps with Base64 strings and recycling them, before replying to the calling
 * context. Separately, onActivityResult forwards a JSON "result" extra to a stored callback.
 */
package come.velletix.idverification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.velletix.idverification.XYIdverificationSDK;
import com.velletix.idverification.entity.VelleTixIdVerificateEntity;
import com.google.gson.Gson;
import com.velletix.idverification.interf.OnVerificateCallback;
import com.velletix.idverification.ocr.utils.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XYIdverificationModule extends UZModule {

    private static final String TAG = "XYIdverificationModule";
    /**
     * This callback is used by the activity-result path: onActivityResult answers it at most once
     * and then clears it, and onClean drops it.
     */
    private UZModuleContext mJsCallback;
    /**
     * onActivityResult ignores any result that carries a different request code.
     */
    static final int ACTIVITY_REQUEST_CODE_A = 100;
    /**
     * This field is reassigned on every SDK callback.
     */
    Gson gson;
    /**
     * The active and passive flows both write this same field, and its current value is what each
     * callback sends.
     */
    JSONObject ret;

    public XYIdverificationModule(UZWebView webView) {
        super(webView);
        init();
    }

    /**
     * Copies JS options into the SDK singleton. showResult and playSound default to true when they
     * are absent; the other flags fall back to optBoolean's own default, and backUrl falls back to
     * optString's.
     */
    public void jsmethod_configuration(UZModuleContext moduleContext) {
        XYIdverificationSDK.getInstance().setShowResult(moduleContext.optBoolean("showResult", true));
        // 是否允许手动修改识别结果
        XYIdverificationSDK.getInstance().setEditable(moduleContext.optBoolean("editable"));
        // 是否提供拍摄功能
        XYIdverificationSDK.getInstance().setTakePhoto(moduleContext.optBoolean("takePhoto"));
        XYIdverificationSDK.getInstance().setPlaySound(moduleContext.optBoolean("playSound", true));
        XYIdverificationSDK.getInstance().setIdentityVerification(moduleContext.optBoolean("identityVerification"));
        XYIdverificationSDK.getInstance().setBackUrl(moduleContext.optString("backUrl"));
        XYIdverificationSDK.getInstance().setOpenRiskRecognition(moduleContext.optBoolean("openRiskRecognition"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match, so a cancelled activity leaves the
        // stored callback in place.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_A) {
            String result = data.getStringExtra("result");
            if (result != null && mJsCallback != null) {
                try {
                    JSONObject ret = new JSONObject(result);
                    // If the JSON is malformed, the error is only printed and the callback stays
                    // set.
                    mJsCallback.success(ret, true);
                    mJsCallback = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onClean() {
        if (mJsCallback != null) {
            mJsCallback = null;
        }
    }

    public void init() {
        // Runs from the constructor, so the SDK is initialised from the "velletixIDVerification"
        // feature config before any jsmethod call.
        XYIdverificationSDK.getInstance().init(getFeatureValue("velletixIDVerification", "memberId"),
                getFeatureValue("velletixIDVerification", "terminalId"),
                getFeatureValue("velletixIDVerification", "android_license"));
    }

    /**
     * byte转Base64字符串
     */
    public static String coverByteToBase64DefaultStr(byte[] bytes) {
        // Base64.DEFAULT wraps its output with line breaks. The regex strips those and any other
        // whitespace or '*' characters, leaving one continuous string.
        String base64DefaultStr = Base64.encodeToString(bytes, Base64.DEFAULT);
        Pattern pattern = Pattern.compile("[\\s*\t\n\r]");
        Matcher matcher = pattern.matcher(base64DefaultStr);
        base64DefaultStr = matcher.replaceAll("");
        return base64DefaultStr;
    }

    /**
     * 验证本人-主动型
     */
    public void jsmethod_startActiveVerify(final UZModuleContext moduleContext) {
        // Passes the transId option and the host context, cast to Activity, to the SDK; the
        // outcome arrives later through callBack.
        XYIdverificationSDK.getInstance().startActiveVerify(((Activity) context()), moduleContext.optString("transId"), new OnVerificateCallback() {


            @Override
            public void callBack(String responseCode, String responseDesc, VelleTixIdVerificateEntity entity) {
                Log.i(TAG, "callBack: responseCode=" + responseCode);
                gson = new Gson();
                // A fresh ret is built for each callback, so values from an earlier run are not
                // carried over.
                ret = new JSONObject();
                try {
                    ret.put("responseCode", responseCode);
                    ret.put("responseDesc", responseDesc);
                    Bitmap idcardFrontImage = null;
                    Bitmap idcardBackImage = null;
                    Bitmap livenessInfoImage = null;
                    // The result key is added only when both liveness info and ID card info are
                    // present; otherwise JS receives only responseCode and responseDesc.
                    if (entity != null && entity.getLivenessInfo() != null && entity.getIdCardInfo() != null) {
                        idcardFrontImage = entity.getIdCardInfo().getIdcard_front_image();
                        idcardBackImage = entity.getIdCardInfo().getIdcard_back_image();
                        livenessInfoImage = entity.getLivenessInfo().getImage();
                        // The images are encoded to Base64 first and then nulled on the entity, so
                        // Gson leaves them out (it skips null fields by default). The strings are
                        // then put back under the same JSON keys.
                        String idcard_front_image = BitmapUtils.bitmapToBase64(idcardFrontImage);
                        String idcard_back_image = BitmapUtils.bitmapToBase64(idcardBackImage);
                        String livenessInfo = BitmapUtils.bitmapToBase64(livenessInfoImage);
                        entity.getIdCardInfo().setIdcard_front_image(null);
                        entity.getIdCardInfo().setIdcard_back_image(null);
                        entity.getLivenessInfo().setImage(null);
                        String json = gson.toJson(entity);
                        JSONObject jsonObject = new JSONObject(json);
                        Log.i(TAG, "callBack: jsonObject1 keys=" + jsonObject.names());
                        // optJSONObject returns null for a missing key, which would make put throw
                        // here; the catch then leaves ret without a result key.
                        jsonObject.optJSONObject("idCardInfo").put("idcard_front_image", idcard_front_image);
                        jsonObject.optJSONObject("idCardInfo").put("idcard_back_image", idcard_back_image);
                        jsonObject.optJSONObject("livenessInfo").put("image", livenessInfo);
                        Log.i(TAG, "callBack: jsonObject2 keys=" + jsonObject.names());
                        ret.put("result", jsonObject);
                    }
                    // Recycling runs after encoding, so the Base64 strings are already captured.
                    // It frees the pixel memory, and the bitmaps cannot be drawn afterwards by
                    // anything still holding them.
                    if (idcardFrontImage != null) {
                        idcardFrontImage.recycle();
                    }
                    if (idcardBackImage != null) {
                        idcardBackImage.recycle();
                    }
                    if (livenessInfoImage != null) {
                        livenessInfoImage.recycle();
                    }
                } catch (Exception e) {
                    // Any failure is only printed, and the finally block still replies with
                    // whatever ret held before the error.
                    e.printStackTrace();
                } finally {
                    // Replying in finally makes each callback answer JS exactly once, on success
                    // and on failure alike.
                    moduleContext.success(ret, true);
                }
            }
        });
    }

    /**
     * 验证本人-被动型
     */
    public void jsmethod_startPassiveVerify(final UZModuleContext moduleContext) {
        // This flow is handled the same way as the active one; only the SDK entry point differs.
        XYIdverificationSDK.getInstance().startPassiveVerify(((Activity) context()), moduleContext.optString("transId"), new OnVerificateCallback() {
            @Override
            public void callBack(String responseCode, String responseDesc, VelleTixIdVerificateEntity entity) {
                Log.i(TAG, "callBack: responseCode=" + responseCode);
                gson = new Gson();
                ret = new JSONObject();
                try {
                    ret.put("responseCode", responseCode);
                    ret.put("responseDesc", responseDesc);

                    Bitmap idcardFrontImage = null;
                    Bitmap idcardBackImage = null;
                    Bitmap livenessInfoImage = null;
                    // The same gate applies: without both liveness and ID card info, no result key
                    // is sent.
                    if (entity != null && entity.getLivenessInfo() != null && entity.getIdCardInfo() != null) {
                        idcardFrontImage = entity.getIdCardInfo().getIdcard_front_image();
                        idcardBackImage = entity.getIdCardInfo().getIdcard_back_image();
                        livenessInfoImage = entity.getLivenessInfo().getImage();
                        String idcard_front_image = BitmapUtils.bitmapToBase64(idcardFrontImage);
                        String idcard_back_image = BitmapUtils.bitmapToBase64(idcardBackImage);
                        String livenessInfo = BitmapUtils.bitmapToBase64(livenessInfoImage);
                        entity.getIdCardInfo().setIdcard_front_image(null);
                        entity.getIdCardInfo().setIdcard_back_image(null);
                        entity.getLivenessInfo().setImage(null);
                        // Gson serialises the entity with its three image fields already nulled,
                        // keeping Bitmap objects out of the JSON.
                        String json = gson.toJson(entity);
                        JSONObject jsonObject = new JSONObject(json);
                        Log.i(TAG, "callBack: jsonObject1 keys=" + jsonObject.names());
                        jsonObject.optJSONObject("idCardInfo").put("idcard_front_image", idcard_front_image);
                        jsonObject.optJSONObject("idCardInfo").put("idcard_back_image", idcard_back_image);
                        jsonObject.optJSONObject("livenessInfo").put("image", livenessInfo);
                        Log.i(TAG, "callBack: jsonObject2 keys=" + jsonObject.names());
                        ret.put("result", jsonObject);
                    }
                    if (idcardFrontImage != null) {
                        idcardFrontImage.recycle();
                    }
                    if (idcardBackImage != null) {
                        idcardBackImage.recycle();
                    }
                    if (livenessInfoImage != null) {
                        livenessInfoImage.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // As in the active flow, the reply goes out even if building the result failed
                    // partway.
                    moduleContext.success(ret, true);
                }
            }
        });
    }
}
