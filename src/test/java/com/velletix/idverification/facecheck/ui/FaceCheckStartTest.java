/*
 * Runs the face-check flow of FaceCheckStart end to end under Robolectric. Requests go to a local
 * VerificationServer whose URL is set in ConfigUrls, so getReceived lists the request paths each
 * test caused. Setup starts a passive verification through XYIdverificationModule, whose JS
 * context js first answers with the licence refusal S1002, and then stores an id card in
 * ConfigUrls. Each test opens FaceCheckStart with an ocr_photo extra and hands it a FosActivity
 * result under request code 3. It idles the main looper until the screen finishes, then reads the
 * latest answer from js, since each new answer replaces the previous one.
 */
package com.velletix.idverification.facecheck.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.velletix.idverification.R;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.facecheck.entity.LivenessInfoEntity;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;
import com.velletix.idverification.utils.SharedPreUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import come.velletix.idverification.XYIdverificationModule;
import stub.server.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckStartTest {

    /** The face FosActivity hands back, the card's head photo (the same face, smaller) and others. */
    private static final byte[] FACE = photo(120, 160, 200, true);
    private static final String CARD_FACE = Base64.getEncoder().encodeToString(photo(90, 120, 185, true));
    /**
     * A gradient ground with no face (ground 0), used as a card photo that the same face cannot
     * match.
     */
    private static final String OTHER_PHOTO = Base64.getEncoder().encodeToString(photo(90, 120, 0, false));
    /**
     * A plain mid-grey frame with no face, which the liveness check rejects in the tests below.
     */
    private static final byte[] FLAT = photo(120, 160, 128, false);

    private VerificationServer server;
    private XYIdverificationModule module;
    private UZModuleContext js;
    /**
     * The setup's licence refusal, kept so that assertSame can show no later answer replaced it.
     */
    private JSONObject refusal;

    @Before
    public void startVerification() throws Exception {
        server = new VerificationServer();
        // The URL must be set before the module is configured and started, so that the licence
        // request already goes to this server; each test gets a fresh server, stopped in
        // stopServer.
        ConfigUrls.setRequestUrl(server.getUrl());
        // JS starts a passive verification: the SDK keeps the module's callback, the licence is refused
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Feature settings for the web view under the key velletixIDVerification: member, terminal
        // and licence ids.
        Map<String, String> ids = new HashMap<>();
        ids.put("memberId", "M1001");
        ids.put("terminalId", "T01");
        ids.put("android_license", "LIC-1");
        module = new XYIdverificationModule(new UZWebView(host, Collections.singletonMap("velletixIDVerification", ids)));
        // Configures with no options; tests that want no result screen call configuration again
        // with showResult false.
        module.jsmethod_configuration(new UZModuleContext(new JSONObject()));
        js = new UZModuleContext(new JSONObject().put("transId", "ORDER-9"));
        module.jsmethod_startPassiveVerify(js);
        // The start answers asynchronously, so await idles the main looper until js holds a
        // result, for at most five seconds.
        await(() -> js.getResult() != null);
        refusal = js.getResult();
        assertEquals("S1002", refusal.getString("responseCode"));
        // what the card screens leave behind
        VelletixOcrIdCardCallBackDate.IdCardInfo card = new VelletixOcrIdCardCallBackDate.IdCardInfo();
        card.setName("张三");
        card.setIdNumber("11010519491231002X");
        card.setAddress("北京市朝阳区");
        card.setValidDate("2015.03.01-2035.03.01");
        // Both card images are 86 wide, the width assertImage later expects after they reach JS as
        // base64 JPEG.
        card.setFrontImage(Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888));
        card.setBackImage(Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888));
        ConfigUrls.setIdCardInfo(card);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void faceCheckPassesAndTheResultScreenHandsTheSuccessWithTheCardAndImagesToJs() throws Exception {
        FaceCheckStart start = start(CARD_FACE);
        // Registers a camera with Robolectric before the start button is tapped.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Utils.isFastClick keeps the time of the last tap, earlier tests' too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        start.findViewById(R.id.startCheck).performClick();
        // The tap launches FosActivity for a result with request code 3, the same code capture
        // passes to onActivityResult.
        ShadowActivity.IntentForResult capture = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(FosActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(3, capture.requestCode);

        // Result code 3 with the face bytes is what FosActivity returns after a passed action run,
        // as FosActivityTest checks.
        shadowOf(start).receiveResult(capture.intent, 3, new Intent().putExtra("face_photo_byte", FACE));
        await(start::isFinishing);

        // The order shows the licence check from setup, then the liveness check on the photo, then
        // the passive comparison with the card photo.
        assertEquals(Arrays.asList("license/check", "liveness/biopsy", "liveness/passive"), server.getReceived());
        Intent shown = shadowOf(start).getNextStartedActivity();
        assertEquals(FaceCheckResultActivity.class.getName(), shown.getComponent().getClassName());
        String score = ((LivenessInfoEntity) shown.getParcelableExtra("livenessinfo_result")).getScore();
        FaceCheckResultActivity result = Robolectric.buildActivity(FaceCheckResultActivity.class, shown).setup().get();
        // Runs a second of main-looper time so the result screen's posted work is done before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The label is the score followed by a percent sign, for example 85.5 becomes "85.5%".
        assertEquals(score + "%", text(result, R.id.tv_score));
        // A passing score's label lies inside the progress body with its text's full width.
        TextView label = result.findViewById(R.id.tv_score);
        // Measuring with no constraint gives the text's natural width; equality with the laid-out
        // width means the label was not squeezed.
        int width = label.getWidth();
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(label.getMeasuredWidth(), width);
        assertTrue(label.getRight() <= result.findViewById(R.id.ll_progress_body).getWidth());
        // The bar shows the score rounded to a whole number, for example Math.round(85.5) = 86.
        assertEquals(Math.round(Double.parseDouble(score)), ((ProgressBar) result.findViewById(R.id.progressBar)).getProgress());
        assertEquals(R.drawable.idverification_ic_success,
                shadowOf(((ImageView) result.findViewById(R.id.resultStringimg)).getDrawable()).getCreatedFromResId());
        assertEquals("完成", text(result, R.id.restartCheck));

        // On success the button is labelled to finish; tapping it closes the screen and sends the
        // success answer to JS.
        result.findViewById(R.id.restartCheck).performClick();

        assertTrue(result.isFinishing());
        JSONObject answer = js.getResult();
        assertEquals("00000", answer.getString("responseCode"));
        JSONObject card = answer.getJSONObject("result").getJSONObject("idCardInfo");
        JSONObject liveness = answer.getJSONObject("result").getJSONObject("livenessInfo");
        assertEquals("张三", card.getString("name"));
        assertEquals("11010519491231002X", card.getString("idNumber"));
        assertEquals("2015.03.01-2035.03.01", card.getString("validDate"));
        assertEquals(score, liveness.getString("score"));
        assertEquals("0", liveness.getString("code"));
        // Each image is decoded back from base64: the card sides keep the 86 width of their
        // bitmaps and the liveness image the 120 width of FACE.
        assertImage(86, card.getString("idcard_front_image"));
        assertImage(86, card.getString("idcard_back_image"));
        assertImage(120, liveness.getString("image"));
    }

    @Test
    public void withoutTheResultScreenASuccessAndAFailedComparisonReachJsDirectly() throws Exception {
        module.jsmethod_configuration(new UZModuleContext(new JSONObject().put("showResult", false)));

        // With showResult false, no result screen is started and the answer goes to JS as soon as
        // FaceCheckStart finishes.
        FaceCheckStart start = capture(start(CARD_FACE), 3, new Intent().putExtra("face_photo_byte", FACE));
        assertNull(shadowOf(start).getNextStartedActivity());
        JSONObject answer = js.getResult();
        assertEquals("00000", answer.getString("responseCode"));
        assertEquals("0", answer.getJSONObject("result").getJSONObject("livenessInfo").getString("code"));
        assertImage(120, answer.getJSONObject("result").getJSONObject("livenessInfo").getString("image"));

        // The same face against a faceless card photo fails the comparison: code L2001, a score
        // below 60, and the card data still attached.
        start = capture(start(OTHER_PHOTO), 3, new Intent().putExtra("face_photo_byte", FACE));
        assertNull(shadowOf(start).getNextStartedActivity());
        answer = js.getResult();
        assertEquals("L2001", answer.getString("responseCode"));
        assertEquals("人像比对不一致", answer.getString("responseDesc"));
        JSONObject liveness = answer.getJSONObject("result").getJSONObject("livenessInfo");
        assertEquals("L2001", liveness.getString("code"));
        assertTrue(Double.parseDouble(liveness.getString("score")) < 60);
        assertEquals("张三", answer.getJSONObject("result").getJSONObject("idCardInfo").getString("name"));
    }

    @Test
    public void aFailedLivenessCheckShowsItsToastAndTheUserCanStartAgain() throws Exception {
        FaceCheckStart start = start(CARD_FACE);
        // Calls onActivityResult directly with the faceless frame, so the liveness request starts
        // without a tap.
        start.onActivityResult(3, 3, new Intent().putExtra("face_photo_byte", FLAT));
        // The button is disabled at once while the request is out and enabled again once the reply
        // has been handled.
        assertFalse(start.findViewById(R.id.startCheck).isEnabled());
        await(() -> start.findViewById(R.id.startCheck).isEnabled());

        assertEquals("活体检测未通过，请重新检测", ShadowToast.getTextOfLatestToast());
        assertEquals("开始检测", text(start, R.id.startCheck));
        assertFalse(start.isFinishing());
        // After a failed liveness check, no comparison request is sent and JS gets no new answer.
        assertEquals(Arrays.asList("license/check", "liveness/biopsy"), server.getReceived());
        assertSame(refusal, js.getResult());
    }

    @Test
    public void aModelErrorAndTheBackKeyEndTheVerificationWithTheirCodes() throws Exception {
        // Result code 0 with error code 1007, which FosActivity returns when its engine cannot
        // start, ends the check with C1001.
        FaceCheckStart start = capture(start(CARD_FACE), 0, new Intent().putExtra("face_error_code", 1007));
        assertEquals("C1001", js.getResult().getString("responseCode"));
        assertEquals("模型文件不存在", js.getResult().getString("responseDesc"));

        start = start(CARD_FACE);
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(start.isFinishing());
        assertEquals("C0005", js.getResult().getString("responseCode"));
        // The only request is the setup's licence check, so neither the model error nor the back
        // key contacted the server.
        assertEquals(Collections.singletonList("license/check"), server.getReceived());
    }

    @Test
    public void aReplyAfterTheBackKeyIsDropped() throws Exception {
        FaceCheckStart start = start(CARD_FACE);
        // Starts a liveness request and presses back before its reply is handled.
        start.onActivityResult(3, 3, new Intent().putExtra("face_photo_byte", FLAT));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Handler handler = ReflectionHelpers.getField(start, "handler");
        // Polls without idling the main looper, so the reply's message (what 5) waits in the queue
        // behind the back key.
        for (long deadline = System.nanoTime() + 5_000_000_000L; !handler.hasMessages(5) && System.nanoTime() < deadline; ) {
            Thread.sleep(10);
        }
        assertTrue(handler.hasMessages(5));

        // Handling the queued reply now must change nothing: the answer stays C0005, no toast
        // appears and the button stays disabled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("C0005", js.getResult().getString("responseCode"));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(start.findViewById(R.id.startCheck).isEnabled());
    }

    @Test
    public void theResultScreenShowsAFailedComparisonAndHandsItOnAsAFailure() throws Exception {
        // With the result screen on, a failed comparison shows the failure text, a restart label
        // and the fail icon. The tap still hands JS an L2001 answer with the face image.
        FaceCheckStart start = capture(start(OTHER_PHOTO), 3, new Intent().putExtra("face_photo_byte", FACE));
        FaceCheckResultActivity result = Robolectric.buildActivity(FaceCheckResultActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("人像比对不一致", text(result, R.id.resultString));
        assertEquals("重新检测", text(result, R.id.restartCheck));
        assertEquals(R.drawable.idverification_ic_fail,
                shadowOf(((ImageView) result.findViewById(R.id.resultStringimg)).getDrawable()).getCreatedFromResId());
        result.findViewById(R.id.restartCheck).performClick();
        assertEquals("L2001", js.getResult().getString("responseCode"));
        assertImage(120, js.getResult().getJSONObject("result").getJSONObject("livenessInfo").getString("image"));
    }

    @Test
    public void theResultScreenWithoutALivenessResultReportsTheNetworkError() throws Exception {
        // A result screen given only a face photo and no livenessinfo_result extra reports C0008,
        // with the description it shows as the answer text.
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), FaceCheckResultActivity.class).putExtra("face_photo_byte", FACE);
        FaceCheckResultActivity result = Robolectric.buildActivity(FaceCheckResultActivity.class, shown).setup().get();

        result.findViewById(R.id.restartCheck).performClick();

        assertTrue(result.isFinishing());
        assertEquals("C0008", js.getResult().getString("responseCode"));
        assertEquals(text(result, R.id.resultString), js.getResult().getString("responseDesc"));
    }

    @Test
    public void activeModeComparesTheFaceWithTheStoredNameAndNumber() throws Exception {
        // Starts an active verification on a fresh JS context, so its answers replace those in
        // setup's context.
        js = new UZModuleContext(new JSONObject().put("transId", "ORDER-10"));
        module.jsmethod_startActiveVerify(js);
        await(() -> js.getResult() != null);
        module.jsmethod_configuration(new UZModuleContext(new JSONObject().put("showResult", false)));

        // With no OCR photo and no stored name or number, the check ends with S1001.
        capture(start(null), 3, new Intent().putExtra("face_photo_byte", FACE));
        assertEquals("S1001", js.getResult().getString("responseCode"));

        // Storing the name and number lets the next active run compare the face against them and
        // pass.
        SharedPreUtils.saveUserIdName(RuntimeEnvironment.getApplication(), "张三");
        SharedPreUtils.saveUserIdNo(RuntimeEnvironment.getApplication(), "11010519491231002X");
        capture(start(null), 3, new Intent().putExtra("face_photo_byte", FACE));
        assertEquals("00000", js.getResult().getString("responseCode"));
        String score = js.getResult().getJSONObject("result").getJSONObject("livenessInfo").getString("score");
        assertTrue(score, Double.parseDouble(score) >= 60);
        // Both active runs sent the liveness and active requests, so the S1001 came only after the
        // server was asked. The two licence checks are from setup and the active start.
        assertEquals(Arrays.asList("license/check", "license/check", "liveness/biopsy", "liveness/active",
                "liveness/biopsy", "liveness/active"), server.getReceived());
    }

    /** Hands the screen FosActivity's result and waits until it has finished. */
    private static FaceCheckStart capture(FaceCheckStart start, int resultCode, Intent data) throws Exception {
        // Request code 3 is the code FaceCheckStart uses to launch FosActivity.
        start.onActivityResult(3, resultCode, data);
        await(start::isFinishing);
        return start;
    }

    private static void assertImage(int width, String base64) throws Exception {
        // ImageIO.read returns null for bytes it cannot decode, so the base64 string is the
        // failure message of assertNotNull.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        assertNotNull(base64, image);
        assertEquals(width, image.getWidth());
    }

    private FaceCheckStart start(String ocrPhoto) {
        // A null photo adds a null ocr_photo extra, which the active-mode test uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceCheckStart.class).putExtra("ocr_photo", ocrPhoto);
        return Robolectric.buildActivity(FaceCheckStart.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Replies arrive on background threads and are posted to the main looper, so each pass idles
     * it and then sleeps 10 ms until done holds or five seconds pass.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** A JPEG photo: a dark face with light eyes on a light ground, or a plain ground / a gradient (ground 0). */
    private static byte[] photo(int width, int height, int ground, boolean face) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int x = 0; x < width; x++) {
            // With ground 0, each column's grey rises from black at the left, for example 255 * 45
            // / 90 = 127 at column 45 of a 90-wide photo.
            int grey = ground > 0 ? ground : 255 * x / width;
            g.setColor(new Color(grey, grey, grey));
            g.fillRect(x, 0, 1, height);
        }
        if (face) {
            g.setColor(new Color(70, 60, 55));
            // In FACE (120 x 160) the face oval starts at (24, 26) and is 72 wide and 106 high.
            g.fillOval(width / 5, height / 6, width * 3 / 5, height * 2 / 3);
            g.setColor(Color.WHITE);
            // Two white eyes, 12 x 10 each, at x 42 and x 66 and at y 64 for a 120 x 160 photo.
            g.fillOval(width * 7 / 20, height * 2 / 5, width / 10, height / 16);
            g.fillOval(width * 11 / 20, height * 2 / 5, width / 10, height / 16);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encodes the image as JPEG, the format that assertImage decodes back from base64.
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
