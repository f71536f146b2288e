/*
 * Tests the JS-facing module against a local verification server whose URL replaces the request
 * URL before each test; the server is stopped after each test. module() plays the host by building
 * a web view with the ids under "velletixIDVerification". verify() calls one of the two start
 * methods and idles the main looper until the call context holds an answer. The tests cover the
 * configuration flags and their defaults, the order of the id checks, the server's licence refusal
 * and an unreachable server. They also check that a verified result reaches JS without the
 * identity number or image appearing in the log.
 */
package come.velletix.idverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.velletix.idverification.XYIdverificationSDK;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.entity.IdCardInfoEntity;
import com.velletix.idverification.entity.VelleTixIdVerificateEntity;
import com.velletix.idverification.facecheck.entity.LivenessInfoEntity;
import com.velletix.idverification.utils.CompareUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stub.server.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class XYIdverificationModuleTest {

    private VerificationServer server;

    @Before
    public void startServer() throws Exception {
        server = new VerificationServer();
        // This is set before any module call, so every request in the test goes to this server.
        ConfigUrls.setRequestUrl(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The host's part: a module on a web view whose feature configuration holds the given ids. */
    static XYIdverificationModule module(String memberId, String terminalId, String license) {
        // Each call builds a new activity, so modules in one test share no web view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> ids = new HashMap<>();
        ids.put("memberId", memberId);
        ids.put("terminalId", terminalId);
        // Null and empty ids are stored as given, so a test can leave out any of them.
        ids.put("android_license", license);
        return new XYIdverificationModule(new UZWebView(activity,
                Collections.singletonMap("velletixIDVerification", ids)));
    }

    /** Calls startActiveVerify or startPassiveVerify and waits for JS's answer. */
    static JSONObject verify(XYIdverificationModule module, boolean active, String transId) throws Exception {
        UZModuleContext js = new UZModuleContext(new JSONObject().put("transId", transId));
        if (active) {
            module.jsmethod_startActiveVerify(js);
        } else {
            module.jsmethod_startPassiveVerify(js);
        }
        // Waits at most 5 seconds, idling the main looper so answers posted there arrive; the
        // assertion below fails the test if none came.
        long deadline = System.currentTimeMillis() + 5000;
        while (js.getResult() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("JS got no answer", js.getResult());
        return js.getResult();
    }

    @Test
    public void configurationFlagsReachTheSdkWithShowResultAndPlaySoundOnByDefault() throws Exception {
        XYIdverificationModule module = module("M1001", "T01", "LIC-1");
        XYIdverificationSDK sdk = XYIdverificationSDK.getInstance();

        // showResult and playSound, which default to on, are sent as false, and the other four
        // flags are sent as true, along with a callback URL.
        module.jsmethod_configuration(new UZModuleContext(new JSONObject().put("showResult", false)
                .put("playSound", false).put("editable", true).put("takePhoto", true)
                .put("identityVerification", true).put("openRiskRecognition", true)
                .put("backUrl", "https://merchant.example/notify")));
        assertFalse(sdk.isShowResult());
        assertFalse(sdk.isPlaySound());
        assertTrue(sdk.isEditable() && sdk.isTakePhoto() && sdk.isIdentityVerification() && sdk.isOpenRiskRecognition());
        assertEquals("https://merchant.example/notify", ConfigUrls.getCallBackUrl());

        // An empty parameter object turns showResult and playSound back on and the other four off,
        // so nothing is kept from the previous call.
        module.jsmethod_configuration(new UZModuleContext(new JSONObject()));
        assertTrue(sdk.isShowResult());
        assertTrue(sdk.isPlaySound());
        assertFalse(sdk.isEditable() || sdk.isTakePhoto() || sdk.isIdentityVerification() || sdk.isOpenRiskRecognition());
    }

    @Test
    public void withEveryIdTheServersLicenceRefusalReachesJs() throws Exception {
        XYIdverificationModule module = module("M1001", "T01", "LIC-1");
        // The active start runs first and the passive start second, on the same module.
        for (boolean active : new boolean[]{true, false}) {
            JSONObject answer = verify(module, active, "ORDER-" + active);

            // The server's refusal code S1002 and its message naming the member, terminal and
            // package reach JS, with no "result" key.
            assertEquals("S1002", answer.getString("responseCode"));
            assertEquals("license校验失败，商户号M1001、终端号T01的应用com.velletix.idverification未获授权",
                    answer.getString("responseDesc"));
            assertFalse(answer.has("result"));
            // After the passive start, the portrait mode reads as passive to CompareUtils; after
            // the active start, it does not.
            assertEquals(!active, CompareUtils.isPassivePortrait(ConfigUrls.getPortraitMode()));
        }
        // Exactly one license/check request is received per start.
        assertEquals(java.util.Arrays.asList("license/check", "license/check"), server.getReceived());
    }

    @Test
    public void anEmptyTransIdIsRefusedAndNothingIsSent() throws Exception {
        XYIdverificationModule module = module("M1001", "T01", "LIC-1");
        for (boolean active : new boolean[]{true, false}) {
            // An empty transId is refused with an empty responseCode before any request, so the
            // server receives nothing.
            JSONObject answer = verify(module, active, "");

            assertEquals("", answer.getString("responseCode"));
            assertEquals("初始化SDK失败，订单号transId不能为空", answer.getString("responseDesc"));
        }
        assertTrue(server.getReceived().isEmpty());
    }

    @Test
    public void idsAreCheckedInOrderBeforeTheTransId() throws Exception {
        // With every id and the transId empty, the member id message wins, so the member id is
        // checked first.
        assertEquals("初始化SDK失败，商户号不能为空",
                verify(module("", "", ""), true, "").getString("responseDesc"));
        // A null terminal id is reported ahead of the empty license.
        assertEquals("初始化SDK失败，终端号terminalId不能为空",
                verify(module("M1001", null, ""), true, "ORDER-1").getString("responseDesc"));
        assertEquals("初始化SDK失败，license不能为空",
                verify(module("M1001", "T01", ""), true, "ORDER-1").getString("responseDesc"));
        assertTrue(server.getReceived().isEmpty());
    }

    @Test
    public void anUnreachableServerAnswersJsWithEmptyCodes() throws Exception {
        // The server is stopped before the call, so the request cannot connect; stopServer stops
        // it a second time after the test.
        server.stop();

        JSONObject answer = verify(module("M1001", "T01", "LIC-1"), true, "ORDER-1");

        // Both values are empty strings, not missing keys.
        assertEquals("", answer.getString("responseCode"));
        assertEquals("", answer.getString("responseDesc"));
    }

    @Test
    public void aVerifiedCardReachesJsButNotTheLog() throws Exception {
        XYIdverificationModule module = module("M1001", "T01", "LIC-1");
        for (boolean active : new boolean[]{true, false}) {
            // The empty transId makes the start refuse at once, and the SDK's callback is then
            // called directly; its answer overwrites the refusal because the context keeps only
            // the last answer.
            UZModuleContext js = new UZModuleContext(new JSONObject().put("transId", ""));
            if (active) {
                module.jsmethod_startActiveVerify(js);
            } else {
                module.jsmethod_startPassiveVerify(js);
            }
            IdCardInfoEntity card = new IdCardInfoEntity();
            card.setIdNumber("11010519491231002X");
            // 4 x 4 bitmaps keep the encoded images small.
            card.setIdcard_front_image(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            card.setIdcard_back_image(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            LivenessInfoEntity face = new LivenessInfoEntity();
            face.setImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            VelleTixIdVerificateEntity entity = new VelleTixIdVerificateEntity();
            entity.setIdCardInfo(card);
            entity.setLivenessInfo(face);
            XYIdverificationSDK.getInstance().getVerificateCallback().callBack("00000", "认证成功", entity);

            // The identity number reaches JS inside idCardInfo, and the face image as a string
            // inside livenessInfo; each log message is then searched for both.
            JSONObject result = js.getResult().getJSONObject("result");
            assertEquals("11010519491231002X", result.getJSONObject("idCardInfo").getString("idNumber"));
            String image = result.getJSONObject("livenessInfo").getString("image");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The failure message shows the log entry that contains either value.
                assertFalse(item.msg, item.msg.contains("11010519491231002X") || item.msg.contains(image));
            }
        }
    }
}
