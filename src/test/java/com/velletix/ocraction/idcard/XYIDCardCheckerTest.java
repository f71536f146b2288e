/*
 * Drives the ID card checker end to end against Robolectric's shadow camera. setUp registers a
 * back camera with orientation 90, puts a camera preview in an activity and reports a portrait
 * surface to it. started() then prepares and starts a checker and waits until the preview's camera
 * is previewing, after which send() pushes hand-made NV21 frames through the camera's preview
 * callback. The checker answers through the listener, which records status codes, collected
 * images, the finish map and the end flag in fields that the tests poll with waitFor.
 */
package com.velletix.ocraction.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import com.velletix.ocraction.face.Image;
import com.velletix.ocrcamera.view.XYCameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class XYIDCardCheckerTest {

    // The preview picks the camera's 320 x 240 size for a 240 x 320 portrait surface.
    private static final int W = 320, H = 240;

    private Activity activity;
    private XYCameraPreview preview;
    /**
     * These fields are written by the listener and read by the tests; JUnit builds a new instance
     * per test, so each test starts with them empty or null.
     */
    private final List<Integer> statusCodes = new ArrayList<>();
    private final List<Image> collected = new ArrayList<>();
    private Map<String, Object> finish;
    private boolean ended;

    private final XYIDCardListener listener = new XYIDCardListener() {
        @Override public void onReady() { }
        @Override public void onStatusChanged(Map<String, Object> status) { statusCodes.add((Integer) status.get("code")); }
        @Override public void onCollectedImages(List<Image> images) { collected.addAll(images); }
        @Override public void onEnd() { ended = true; }
        @Override public void onFinish(Map<String, Object> result) { finish = result; }
    };

    @Before
    public void setUp() {
        // Camera 0 is registered as a back camera with orientation 90 before the preview opens any
        // camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        preview = new XYCameraPreview(activity, null);
        root.addView(preview);
        activity.setContentView(root);
        preview.setCameraFace(Camera.CameraInfo.CAMERA_FACING_BACK);
        // surfaceChanged is called by hand because no real surface is ever created here; it is
        // given width H and height W.
        preview.surfaceChanged(preview.getHolder(), 0, H, W);
    }

    /**
     * Only "id_card_type" is put in the parameters, and both it and the context may be null, which
     * lets prepare's checks be reached one by one.
     */
    private XYIDCardChecker checker(Context context, Object type) {
        Map<String, Object> params = new HashMap<>();
        params.put("id_card_type", type);
        XYIDCardChecker checker = new XYIDCardChecker(context, preview, params);
        checker.setIDCardListener(listener);
        return checker;
    }

    /** Prepared and started; returns once the camera delivers preview frames to the preview. */
    private XYIDCardChecker started() throws Exception {
        XYIDCardChecker checker = checker(activity, XYIDCardType.ID_CARD_FRONT);
        // prepare must return null, meaning no error, before startWorking is called.
        assertNull(checker.prepare());
        checker.startWorking();
        // camera() stays null until the preview opens the camera, so both parts of the condition
        // are needed.
        waitFor(() -> camera() != null && shadowOf(camera()).isPreviewing());
        return checker;
    }

    private Camera camera() {
        // Reads the preview's private field "camera" by reflection.
        return ReflectionHelpers.getField(preview, "camera");
    }

    private void send(byte[] frame) {
        // The frame goes to whatever preview callback is set on the shadow camera, as if the
        // camera had produced it.
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    /** An NV21 frame: flat grey, or a light card on a dark ground with a dark photo at its right. */
    private static byte[] frame(boolean card) {
        // NV21 holds a full-size Y plane followed by interleaved chroma at half resolution each
        // way, so 320 * 240 * 3 / 2 = 115,200 bytes.
        byte[] frame = new byte[W * H * 3 / 2];
        // 128 in every byte gives mid-grey luma and neutral chroma.
        Arrays.fill(frame, (byte) 128);
        // Only the Y plane is rewritten, and the chroma stays neutral; when card is false the loop
        // ends at once.
        for (int y = 0; card && y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean inCard = x >= 40 && x < 280 && y >= 40 && y < 200;
                boolean inPhoto = x >= 200 && x < 260 && y >= 70 && y < 160;
                // Example: (100, 100) lies in the card but not the photo, so its luma is 220;
                // (220, 100) lies in the photo, 60; (10, 10) lies outside the card, 30.
                frame[y * W + x] = (byte) (inPhoto ? 60 : inCard ? 220 : 30);
            }
        }
        return frame;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and idles the main looper each time so that callbacks posted to it
        // run; the test fails after about 5 seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A context whose assets are the given empty files. */
    private Context withAssets(String... names) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : names) {
                // Each name becomes an empty zip entry under assets/, the layout of an APK, so the
                // AssetManager below lists it.
                zip.putNextEntry(new ZipEntry("assets/" + name));
                zip.closeEntry();
            }
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getAbsolutePath());
        // Only getAssets is overridden; everything else comes from the activity.
        return new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static int code(Object error) {
        // Errors arrive as Object, either as prepare's return or under the finish map's "error"
        // key; the cast throws if anything else comes back.
        return ((XYIDCardError) error).getErrorCode();
    }

    @Test
    public void aCardInTheFrameFinishesWithItsImageAndAFlatFrameHoldsNone() throws Exception {
        started();

        // A flat grey frame gives FAILED_NO_ID_CARD as the first status and leaves the checker
        // unfinished.
        send(frame(false));
        waitFor(() -> !statusCodes.isEmpty());
        assertEquals(XYIDCardError.FAILED_NO_ID_CARD, (int) statusCodes.get(0));
        assertNull(finish);

        send(frame(true));
        waitFor(() -> finish != null);
        // finish holds the card image and the requested type, and that same image is the only one
        // collected.
        Image image = (Image) finish.get("id_card_image");
        assertEquals(XYIDCardType.ID_CARD_FRONT, finish.get("id_card_type"));
        assertEquals(Arrays.asList(image), collected);
        // The card, turned upright by the camera's 90 degrees, with the card's light grey inside.
        assertTrue(image.getHeight() > image.getWidth());
        // 0xFFDCDCDC is opaque grey with each channel at 220, the luma written inside the card, so
        // the image's centre must lie in the card and outside the photo.
        assertEquals(0xFFDCDCDC, image.getPixels()[image.getHeight() / 2 * image.getWidth() + image.getWidth() / 2]);
    }

    @Test
    public void prepareReportsEachMissingPiece() throws Exception {
        // A null context is reported with code 1002 in brackets after the message.
        XYIDCardError noContext = (XYIDCardError) checker(null, XYIDCardType.ID_CARD_FRONT).prepare();
        assertEquals("context参数缺失(1002)", noContext.toString());
        // Assets without the model file give MODELFILE_EMPTY; an empty file with the model's name
        // gives DATA_ERROR.
        assertEquals(XYIDCardError.FAILED_ERROR_MODELFILE_EMPTY,
                code(checker(withAssets("other.bin"), XYIDCardType.ID_CARD_FRONT).prepare()));
        assertEquals(XYIDCardError.FAILED_ERROR_MODELFILE_DATA_ERROR,
                code(checker(withAssets("identity_point8_bin.bin"), XYIDCardType.ID_CARD_FRONT).prepare()));
        // A null type, with a valid context, gets the same code 1002 and names the parameter in
        // its message.
        XYIDCardError noType = (XYIDCardError) checker(activity, null).prepare();
        assertEquals("id_card_type参数缺失(1002)", noType.toString());
    }

    @Test
    public void startingUnpreparedFinishesWithNotPrepared() {
        // startWorking without prepare does not throw; the answer only arrives once the main
        // looper runs.
        checker(activity, XYIDCardType.ID_CARD_FRONT).startWorking();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(XYIDCardError.NOT_PREPARED, code(finish.get("error")));
    }

    @Test
    public void cancelAndFinishWorkingEndTheWorker() throws Exception {
        XYIDCardChecker checker = started();
        // cancel both ends the worker (onEnd) and finishes with CANCELED.
        checker.cancel();
        waitFor(() -> finish != null);
        assertTrue(ended);
        assertEquals(XYIDCardError.CANCELED, code(finish.get("error")));

        // finish is cleared so the next wait sees the second checker's answer; statusCodes is
        // still empty because the first checker got no frame.
        finish = null;
        // A second checker runs on the same preview, and camera() returns the camera it uses.
        checker = started();
        send(frame(false));
        waitFor(() -> !statusCodes.isEmpty());
        // After one flat frame, finishWorking finishes with FAILED_NO_ID_CARD as the error.
        checker.finishWorking();
        waitFor(() -> finish != null);
        assertEquals(XYIDCardError.FAILED_NO_ID_CARD, code(finish.get("error")));

        // Ended workers take no more frames.
        send(frame(true));
        // A fixed pause replaces waitFor because nothing is expected to happen; 100 ms gives the
        // worker time to take the frame if it still would.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the flat frame's status is recorded, and no image is collected.
        assertEquals(1, statusCodes.size());
        assertTrue(collected.isEmpty());
    }
}
