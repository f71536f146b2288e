/*
 * Tests the ID card capture screen end to end under Robolectric. Each test runs with a registered
 * back camera and a local verification server that holds an OCR answer for member M1. Helpers open
 * the screen the way the SDK does, build NV21 frames and push them through the camera's preview
 * callback, and build photos shaped like the result of the photo screen. Each test then checks
 * what reached the SDK listener (recorded in answers), the card info, the toasts, and whether the
 * screen finished. setUp and tearDown reset the shared static state: ConfigUrls, the SDK
 * singleton's listener, the click time and the OCR scan.
 */
package com.velletix.idverification.own.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.velletix.idverification.IdVerifyNavigator;
import com.velletix.idverification.R;
import com.velletix.idverification.XYIdverificationSDK;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.ocr.XYOCR;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;
import com.velletix.idverification.utils.FileUtils;
import com.velletix.idverification.utils.SharedPreUtils;
import com.velletix.idverification.utils.Utils;
import com.velletix.ocrcamera.view.XYCameraPreview;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import stub.server.OcrRoutes;
import stub.server.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class IdCardActivityTest {

    // As in XYIDCardCheckerTest: the camera's 320 x 240 preview for a 240 x 320 portrait surface.
    private static final int W = 320, H = 240;

    /**
     * A new local server is started for each test. ConfigUrls is pointed at it, so every request
     * the screen makes lands there.
     */
    private VerificationServer server;
    /**
     * The plain activity that starts the capture flow. The result screen's launch is read from it
     * at the end of the live-scan test.
     */
    private Activity caller;
    /**
     * Each listener event, stored as "code desc". Tests compare the whole list, so it shows both
     * which events fired and how many.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Registers camera 0 as a back camera mounted at 90 degrees, so the screen has a camera to
        // open and turns its frames to portrait.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        server = new VerificationServer();
        ConfigUrls.setRequestUrl(server.getUrl());
        // Any OCR request for member M1 gets this card back. Its issuingDate and expiryDate are
        // later joined into the valid-date text "2015.03.01-2035.03.01".
        OcrRoutes.of(server).hold("M1", new JSONObject().put("id_name", "张三").put("id_no", "11010519491231002X")
                .put("gender", "女").put("nation", "汉").put("birth", "1949-12-31").put("address", "北京市朝阳区")
                .put("issuingAuthority", "北京市公安局朝阳分局").put("issuingDate", "20150301").put("expiryDate", "20350301"));
        Application app = RuntimeEnvironment.getApplication();
        SharedPreUtils.saveMemberId(app, "M1");
        SharedPreUtils.saveTerminalId(app, "T1");
        SharedPreUtils.saveLicense(app, "L1");
        // Creates the SDK's working folders in the app's storage before any screen saves images
        // there.
        FileUtils.checkDir(app);
        // Puts a recording callback into the singleton's private listener field, so every code the
        // SDK reports ends up in answers.
        ReflectionHelpers.setField(XYIdverificationSDK.getInstance(), "listener",
                (com.velletix.idverification.interf.OnVerificateCallback) (code, desc, entity) -> answers.add(code + " " + desc));
        // Clears the card left over from an earlier test. The live-scan test waits for this value
        // to become non-null, so a stale card would end its wait too early.
        ConfigUrls.setIdCardInfo(null);
        // Sets the static lastClickTime back to 0, so a click time from an earlier test does not
        // carry over into this one.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        // Stops the OCR scanning singleton, so a scan from this test does not keep running into
        // the next.
        XYOCR.getInstents().destroyOcrScan();
        server.stop();
    }

    /** The capture screen as the SDK opens it, its camera surface sized before it resumes. */
    private IdCardActivity open() {
        // The caller goes through setup(), so it is resumed and can record the activities it
        // starts.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        IdVerifyNavigator.saveInfo("M1", "T1", "L1");
        IdVerifyNavigator.openVerification(caller, "TX1");
        IdVerifyNavigator.openResult(caller);
        // The flow is expected to start IdCardActivity from the caller. Its intent is reused so
        // the screen gets the same extras the SDK passed.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(IdCardActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<IdCardActivity> controller = Robolectric.buildActivity(IdCardActivity.class, intent).create();
        XYCameraPreview preview = controller.get().findViewById(R.id.xycp_xyown_camera_preview);
        // The surface is given as 240 wide by 320 high (portrait) after create and before resume.
        // This is the point at which the screen opens its camera.
        preview.surfaceChanged(preview.getHolder(), 0, H, W);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** An NV21 frame: a light card on a dark ground, with the dark photo at its right on the front. */
    private static byte[] frame(boolean front) {
        // NV21 is a full-size luma plane followed by half as many bytes of interleaved chroma. 320
        // x 240 gives 76800 + 38400 = 115200 bytes. Filling everything with 128 first leaves the
        // chroma neutral (grey).
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The card spans x 40..279 and y 40..199, which is 240 x 160 pixels at luma 220,
                // on a background of 30. On the front, the photo spans x 200..259 and y 70..159,
                // 60 x 90 pixels at luma 60.
                boolean inCard = x >= 40 && x < 280 && y >= 40 && y < 200;
                boolean inPhoto = front && x >= 200 && x < 260 && y >= 70 && y < 160;
                frame[y * W + x] = (byte) (inPhoto ? 60 : inCard ? 220 : 30);
            }
        }
        return frame;
    }

    /** Sends the frame to the screen's camera (if any) until the condition holds. */
    private static void feed(XYCameraPreview preview, byte[] frame, Callable<Boolean> condition) throws Exception {
        // Ten seconds to reach the condition before the test fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // The preview's private camera field is null until a camera has been opened, and null
            // is also passed in for tests that use no camera. In both cases only the looper is
            // pumped.
            Camera camera = preview == null ? null : ReflectionHelpers.getField(preview, "camera");
            if (camera != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            // The pause lets background work move forward, and idling the main looper then runs
            // whatever that work posted to the UI.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static File jpeg(Bitmap bitmap) throws Exception {
        // A fresh temp file for each call. photo() calls this twice, so the cut path and the
        // original path point to two separate files with the same picture.
        File file = File.createTempFile("card", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A photo as ScanPictureActivity returns it, with a card in it or flat. */
    private static Intent photo(boolean card) throws Exception {
        // A 172 x 108 light-grey picture. With a card, a 50 x 70 dark block sits at x 110..159 and
        // y 20..89, standing in for the head photo on the front side.
        Bitmap bitmap = Bitmap.createBitmap(172, 108, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFDCDCDC);
        for (int y = 20; card && y < 90; y++) {
            for (int x = 110; x < 160; x++) {
                bitmap.setPixel(x, y, 0xFF303030);
            }
        }
        return new Intent().putExtra("take_photo_cut_url", jpeg(bitmap).getPath())
                .putExtra("take_photo_original_url", jpeg(bitmap).getPath());
    }

    @Test
    public void liveScanCapturesTheFrontThenTheBackAndHandsTheCardOn() throws Exception {
        final IdCardActivity activity = open();
        XYCameraPreview preview = activity.findViewById(R.id.xycp_xyown_camera_preview);
        final ImageView front = activity.findViewById(R.id.img_xyown_front_idcard_photo);

        // The front frame is fed until the front thumbnail gets an image, which marks the front
        // side as captured. The back frame is then fed until a complete card is published.
        feed(preview, frame(true), () -> front.getDrawable() != null);
        feed(preview, frame(false), () -> ConfigUrls.getIdCardInfo() != null);

        VelletixOcrIdCardCallBackDate.IdCardInfo card = ConfigUrls.getIdCardInfo();
        assertEquals("张三", card.getName());
        assertEquals("11010519491231002X", card.getIdNumber());
        assertEquals("女", card.getGender());
        assertEquals("1949-12-31", card.getBirthday());
        assertEquals("北京市朝阳区", card.getAddress());
        assertEquals("北京市公安局朝阳分局", card.getAuthority());
        // The valid-date text is built from the server's issuingDate 20150301 and expiryDate
        // 20350301.
        assertEquals("2015.03.01-2035.03.01", card.getValidDate());
        assertEquals("back", card.getSide());
        // The card areas the detector found, upright (portrait, as the camera turns them).
        assertTrue(card.getFrontImage().getHeight() > card.getFrontImage().getWidth());
        assertNotNull(card.getBackImage());
        assertTrue(activity.isFinishing());
        // One OCR request per side, and no more.
        assertEquals(Arrays.asList("ocr/card", "ocr/card"), server.getReceived());
        assertEquals(RecognizeResultActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps "take photo": the intent that opens ScanPictureActivity. */
    private static Intent takePhoto(IdCardActivity activity) {
        // Granting both permissions first lets the tap go straight to the photo screen instead of
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.tv_xyown_takephoto).performClick();
        // The photo screen is started for a result. The tests reply to this intent with
        // receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aCheckedPhotoFillsItsSideAndARefusedOneKeepsItWithTheServersMessage() throws Exception {
        final IdCardActivity activity = open();
        Intent scan = takePhoto(activity);
        assertEquals(ScanPictureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("front", scan.getStringExtra("type"));

        // A flat photo gets the "no card detected" toast and the screen stays on the front side.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, photo(false));
        feed(null, null, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未检测到身份证，请将身份证放入框内拍摄", ShadowToast.getTextOfLatestToast());
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "isFrontSide"));

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, photo(true));
        // A photo with a card moves the screen on to the back side. Its OCR result is kept on the
        // screen, and the capture goes on.
        feed(null, null, () -> !ReflectionHelpers.<Boolean>getField(activity, "isFrontSide"));
        VelletixOcrIdCardCallBackDate.IdCardInfo card = ReflectionHelpers.getField(activity, "idCardInfo");
        assertEquals("张三", card.getName());
        assertEquals("北京市朝阳区", card.getAddress());
        assertEquals("front", card.getSide());
        assertNotNull(card.getFrontImage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAnswerThatIsNoJsonEndsTheCaptureOnce() throws Exception {
        // A Wi-Fi sign-in page answering in the server's stead.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler answers every path with 200 and an HTML page, so whatever the screen
        // requests, it gets a body that is not JSON.
        portal.createContext("/", exchange -> {
            byte[] page = "<html>Sign in</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            // Port 0 above let the system choose a free port, and this reads back the port it
            // chose.
            ConfigUrls.setRequestUrl("http://127.0.0.1:" + portal.getAddress().getPort() + "/");
            final IdCardActivity activity = open();
            shadowOf(activity).receiveResult(takePhoto(activity), Activity.RESULT_OK, photo(true));
            feed(null, null, activity::isFinishing);

            // Exactly one C0007 event and exactly one toast, so the bad answer ends the capture
            // only once.
            assertEquals(Arrays.asList("C0007 数据处理异常"), answers);
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            portal.stop(0);
        }
    }

    /** Android's toast, which needs a looper on the thread that makes it (Robolectric's does not ask). */
    @Implements(Toast.class)
    public static class LooperToast extends ShadowToast {
        @Implementation
        protected void __constructor__(Context context) {
            // On Android, building a toast on a thread without a looper throws. Under this shadow,
            // a toast built on a worker thread throws too, so the test passes only when the screen
            // builds its toast on a thread that has a looper.
            if (Looper.myLooper() == null) {
                throw new RuntimeException("Can't toast on a thread that has not called Looper.prepare()");
            }
        }
    }

    @Test
    @Config(shadows = LooperToast.class)
    public void aDeviceWithNoCameraIsToldSo() throws Exception {
        // Removes the camera added in setUp, so the device reports having no camera.
        ShadowCamera.clearCameraInfo();
        open();
        feed(null, null, () -> "无摄像头".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aScanWithNoCardTimesOutAndEndsTheCapture() {
        IdCardActivity activity = open();
        // Moving the main looper's clock forward 60 seconds, with no frames fed, fires the
        // screen's timeout.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("C1003 扫描超时，请重试一次"), answers);
    }

    @Test
    public void photosPastTheServersLimitEndTheCapture() throws Exception {
        final IdCardActivity activity = open();
        Intent scan = takePhoto(activity);
        // Five flat photos are sent, and each wait is for the toast count to reach its own index.
        // This keeps one reply in flight at a time, so the server counts each request in order.
        for (int i = 1; i <= 5; i++) {
            final int shown = i;
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, photo(false));
            feed(null, null, () -> ShadowToast.shownToastCount() == shown);
        }
        // The sixth request is over the server's limit, and it ends the capture with S3002 even
        // though this photo has a card in it.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, photo(true));
        feed(null, null, activity::isFinishing);

        assertEquals(Arrays.asList("S3002 操作频繁，请稍后再试"), answers);
    }

    @Test
    public void aDeniedCameraEndsTheCaptureWithAnError() {
        IdCardActivity activity = open();
        activity.findViewById(R.id.tv_xyown_takephoto).performClick();
        // Without granted permissions, the tap asks for permissions. The request it made is
        // answered twice below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // new int[n] is all zeros, which is PERMISSION_GRANTED for every permission, so the screen
        // stays open.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertFalse(activity.isFinishing());

        // A single denial ends the capture and reports the authorisation error to the listener.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(" 请您确认是否已经授权!"), answers);
    }

    @Test
    public void backReportsTheCancel() {
        IdCardActivity activity = open();
        // The back button reports C0005 and closes the screen.
        activity.findViewById(R.id.img_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("C0005 用户取消操作"), answers);
    }
}
