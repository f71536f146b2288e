/*
 * Drives FosActivity, the face-action capture screen, under Robolectric with a shadow front camera
 * and synthetic NV21 frames. Setup registers the camera, gives every media player a duration,
 * records each player created and sets a shared preview surface size. open builds the screen and
 * waits until its preview's camera, read by reflection, is previewing. feedUntil then pushes
 * frames through the shadow camera's preview callback while idling the main looper. face paints
 * grey rectangles for skin, eyes and mouth, and pose maps the tip on screen to the frame that
 * performs the action it asks for.
 */
package com.velletix.idverification.facecheck.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velletix.action.core.XYActionEngine;
import com.velletix.camera.view.XYCameraPreview;
import com.velletix.idverification.R;
import com.velletix.idverification.XYIdverificationSDK;
import com.velletix.idverification.config.ModelConfig;
import com.velletix.idverification.facecheck.config.XYIDVerificationLivenessActionType;
import com.velletix.idverification.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FosActivityTest {

    // The preview picks the camera's 320 x 240 size for a 240 x 320 surface; the front camera
    // below needs no turn.
    private static final int W = 320, H = 240;
    /**
     * The face at rest, 100 wide with eyes open and mouth closed. pose returns this same array for
     * tips that ask for no action, so tests compare by reference.
     */
    private static final byte[] NEUTRAL = face(90, 170, 40, 100, 0, 0, true, false);

    private ActivityController<FosActivity> controller;
    private FosActivity activity;
    /**
     * Filled by the create listener, so a test can count the players the screen made for spoken
     * tips.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Gives every media source a 1000 ms duration and no preparation delay, so players can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Sound on, so each test opens with the sound box unchecked, as
        // theSoundBoxMutesAndUnmutesTheTipsAndIsRemembered expects.
        DataUtils.setPlaySound(true);
        // The surface size is shared by every face preview; the camera may open before this
        // screen's surface reports its own.
        new XYCameraPreview(RuntimeEnvironment.getApplication(), null).surfaceChanged(null, 0, H, W);
    }

    @After
    public void tearDown() {
        // Clears the action type so that later tests get the screen's default actions.
        XYIdverificationSDK.getInstance().setLivenessActionType(null);
    }

    /** Starts the screen and waits until its camera delivers preview frames. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(FosActivity.class).setup();
        activity = controller.get();
        waitFor(() -> camera() != null && shadowOf(camera()).isPreviewing());
    }

    private XYCameraPreview preview() {
        return activity.findViewById(R.id.camera_preview);
    }

    private Camera camera() {
        // The preview keeps its camera in a private field named camera; it is null until opened.
        return ReflectionHelpers.getField(preview(), "camera");
    }

    private String tip() {
        return ((TextView) activity.findViewById(R.id.activitiy_step3_tips_tv)).getText().toString();
    }

    /** Sends the frames until the condition holds. */
    private void feedUntil(Callable<byte[]> frames, Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each check first delivers one frame and then evaluates the condition, so at least
            // one frame is always sent.
            shadowOf(camera()).invokePreviewCallback(frames.call());
            return condition.call();
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Eight seconds leaves room for engine start and frame analysis on background threads; the
        // main looper is idled after each 10 ms sleep.
        long deadline = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * An NV21 frame of a face on a plain ground: its width, the lumas of ground, skin and features
     * (eyes, mouth), and the features moved by dx, dy of the face's size.
     */
    private static byte[] face(int ground, int skin, int feature, int width, double dx, double dy,
                               boolean eyesOpen, boolean mouthOpen) {
        // NV21 is a W x H luma plane followed by W x H / 2 bytes of interleaved chroma: 76800 +
        // 38400 = 115200 bytes here.
        byte[] frame = new byte[W * H * 3 / 2];
        // A chroma of 128 is neutral, so every frame is grey and only luma varies.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, W * H, (byte) ground);
        // The face is 1.3 times as high as wide, capped at 180. A width of 100 gives 130 high at
        // left 110 and top 55; 290 gives 180 high at left 15 and top 30.
        int height = Math.min(width * 13 / 10, 180), left = (W - width) / 2, top = (H - height) / 2;
        fill(frame, left, top, width, height, 0, 0, 1, 1, skin);
        // Only the features move, by fractions of the face size. dx -0.2 moves them 20 columns
        // left and dy 0.12 moves them 15 rows down, truncated from 15.6.
        int fx = left + (int) (dx * width), fy = top + (int) (dy * height);
        if (eyesOpen) {
            // Each eye is 0.14 of the face wide and 0.06 high, 0.27 down. For a 100-wide face the
            // left eye covers columns 130 to 143 and rows 90 to 96.
            fill(frame, fx, fy, width, height, 0.2, 0.27, 0.14, 0.06, feature);
            fill(frame, fx, fy, width, height, 0.66, 0.27, 0.14, 0.06, feature);
        }
        // The mouth is 0.4 of the face wide and 0.06 high when closed, or 0.18 high when open.
        fill(frame, fx, fy, width, height, 0.3, 0.7, 0.4, mouthOpen ? 0.18 : 0.06, feature);
        return frame;
    }

    private static void fill(byte[] frame, int left, int top, int width, int height,
                             double x, double y, double w, double h, int luma) {
        // Offsets and sizes are fractions of the face box, truncated to ints; only the luma plane
        // is written, one row at a time.
        for (int row = top + (int) (y * height); row < top + (int) ((y + h) * height); row++) {
            Arrays.fill(frame, row * W + left + (int) (x * width), row * W + left + (int) ((x + w) * width), (byte) luma);
        }
    }

    /** The pose that performs the action a tip asks for. */
    private byte[] pose(String tip) {
        // The tip is checked against each action string in turn; a tip naming none gets NEUTRAL.
        if (tip.contains(activity.getString(R.string.common_blink))) {
            return face(90, 170, 40, 100, 0, 0, false, false);
        } else if (tip.contains(activity.getString(R.string.common_open_mouth))) {
            return face(90, 170, 40, 100, 0, 0, true, true);
        } else if (tip.contains(activity.getString(R.string.common_nod_updown))) {
            return face(90, 170, 40, 100, 0, 0.12, true, false);
        } else if (tip.contains(activity.getString(R.string.common_yaw_left))) {
            return face(90, 170, 40, 100, -0.2, 0, true, false);
        } else if (tip.contains(activity.getString(R.string.common_yaw_right))) {
            return face(90, 170, 40, 100, 0.2, 0, true, false);
        }
        return NEUTRAL;
    }

    @Test
    public void aFaceDoingTheActionsReturnsItsPhoto() throws Exception {
        XYIdverificationSDK.getInstance().setLivenessActionType(XYIDVerificationLivenessActionType.XYIDVerificationLivenessFourActions);
        open();
        List<String> tips = new ArrayList<>();
        while (!activity.isFinishing()) {
            String tip = tip();
            tips.add(tip);
            byte[] pose = pose(tip);
            // The action's pose and the face at rest, by turns, until the screen moves on.
            long begin = System.currentTimeMillis();
            // The pose and NEUTRAL switch every 200 ms. At 450 ms, 450 / 200 = 2 is even, so the
            // pose is sent.
            feedUntil(() -> (System.currentTimeMillis() - begin) / 200 % 2 == 0 ? pose : NEUTRAL,
                    () -> activity.isFinishing() || !tip().equals(tip));
        }

        // Four actions, as the SDK was set, each asked for and passed.
        assertEquals(4, tips.stream().filter(tip -> pose(tip) != NEUTRAL).distinct().count());
        // Result code 3 with the face_photo_byte extra is the result FaceCheckStartTest hands to
        // FaceCheckStart.
        assertEquals(3, shadowOf(activity).getResultCode());
        byte[] photo = shadowOf(activity).getResultIntent().getByteArrayExtra("face_photo_byte");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
        // The face with a margin, not the whole frame.
        assertTrue(image.getWidth() > 100 && image.getWidth() < W);
    }

    @Test
    public void framesTooBrightTooDarkOrWithoutAFaceShowTheirTip() throws Exception {
        open();
        // Each frame is paired with the tip it must bring up. The all-zero frame is black with no
        // face; a 40-wide face must bring tips_near and a 290-wide one tips_faraway.
        Object[][] cases = {
                {face(200, 250, 215, 100, 0, 0, true, false), R.string.tips_bright},
                {face(5, 45, 15, 100, 0, 0, true, false), R.string.tips_dark},
                {new byte[W * H * 3 / 2], R.string.tips_no_face},
                {face(90, 170, 40, 40, 0, 0, true, false), R.string.tips_near},
                {face(90, 170, 40, 290, 0, 0, true, false), R.string.tips_faraway},
        };
        for (Object[] c : cases) {
            String expected = activity.getString((Integer) c[1]);
            // Each case is fed until its own tip shows, and none of them may end the screen.
            feedUntil(() -> (byte[]) c[0], () -> tip().equals(expected));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void framesAreJudgedUprightAsTheCameraTurnsThem() throws Exception {
        Camera.CameraInfo turned = new Camera.CameraInfo();
        turned.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Replaces the setup's camera at index 0 with one turned 270 degrees, so frames are judged
        // after rotation.
        turned.orientation = 270;
        ShadowCamera.addCameraInfo(0, turned);
        open();
        // 290 of the 320 columns: too near as delivered, but 180 of 240 once turned upright.
        byte[] wide = face(90, 170, 40, 290, 0, 0, true, false);
        // An action tip appears only once the turned face is accepted.
        feedUntil(() -> wide, () -> pose(tip()) != NEUTRAL);
    }

    @Test
    public void aSurfaceChangingTwiceBeforeTheCameraOpensStillGetsThePreview() throws Exception {
        // A standalone preview gets two surface changes before start; the camera must still open
        // and preview.
        XYCameraPreview preview = new XYCameraPreview(RuntimeEnvironment.getApplication(), null);
        preview.surfaceChanged(preview.getHolder(), 0, H, W);
        preview.surfaceChanged(preview.getHolder(), 0, H, W);
        preview.start();
        waitFor(() -> ReflectionHelpers.getField(preview, "camera") != null
                && shadowOf((Camera) ReflectionHelpers.getField(preview, "camera")).isPreviewing());
    }

    @Test
    public void aHiddenFaceOutlineLeavesTheScreen() throws Exception {
        open();
        ViewGroup parent = (ViewGroup) preview().getParent();
        int children = parent.getChildCount();
        // Show, hide, then show again: one more child in total means hiding removed the outline
        // and showing it again did not add a second.
        preview().showFaceObjects(true);
        preview().showFaceObjects(false);
        preview().showFaceObjects(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children + 1, parent.getChildCount());
    }

    @Test
    public void withoutACameraTheScreenSaysSo() throws Exception {
        // Removes the setup's camera, so opening the screen finds none.
        ShadowCamera.clearCameraInfo();
        controller = Robolectric.buildActivity(FosActivity.class).setup();
        activity = controller.get();
        waitFor(() -> "无摄像头".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWhileTheEngineStartsEndsTheCheck() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // A one-element array lets the lambda below store the thread it finds.
        Thread[] init = new Thread[1];
        // The engine's lock holds the screen's init thread inside the engine until the screen is left.
        synchronized (XYActionEngine.class) {
            controller = Robolectric.buildActivity(FosActivity.class).setup();
            activity = controller.get();
            // The init thread is the one BLOCKED with initEngine on its stack, waiting for the
            // lock held here.
            waitFor(() -> (init[0] = Thread.getAllStackTraces().entrySet().stream()
                    .filter(e -> e.getKey().getState() == Thread.State.BLOCKED && Arrays.stream(e.getValue())
                            .anyMatch(f -> f.getMethodName().equals("initEngine")))
                    .map(Map.Entry::getKey).findFirst().orElse(null)) != null);
            // Records anything the init thread throws, so the test can check it ended without an
            // error.
            init[0].setUncaughtExceptionHandler((thread, e) -> errors.add(e));
            // Pausing while the lock is still held means the screen is left before the engine
            // starts; leaving the block releases the lock.
            controller.pause();
        }
        // Waits for the init thread to finish, then idles the main looper to run what it posted.
        init[0].join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.emptyList(), errors);
        assertFalse(ReflectionHelpers.<Boolean>getField(preview(), "started"));
    }

    @Test
    public void whenTheEngineCannotStartTheScreenEndsWithItsErrorCode() throws Exception {
        List<String> models = ModelConfig.MODEL_FILE;
        String model = models.get(0);
        // ModelConfig.MODEL_FILE is shared and mutable, so the first model name is swapped for a
        // missing file and restored in finally for later tests.
        models.set(0, "velletix_face_missing.bin");
        try {
            controller = Robolectric.buildActivity(FosActivity.class).setup();
            activity = controller.get();
            waitFor(() -> activity.isFinishing());
        } finally {
            models.set(0, model);
        }

        assertEquals(0, shadowOf(activity).getResultCode());
        // Result code 0 with error 1007 is what FaceCheckStartTest maps to C1001.
        assertEquals(1007, shadowOf(activity).getResultIntent().getIntExtra("face_error_code", 0));
    }

    @Test
    public void theSoundBoxMutesAndUnmutesTheTipsAndIsRemembered() throws Exception {
        // The all-zero frame brings up the no-face tip, a tip that is spoken when sound is on.
        byte[] noFace = new byte[W * H * 3 / 2];
        open();
        CheckBox sound = activity.findViewById(R.id.activity_step3_sound_cb);
        assertFalse(sound.isChecked());
        // Checking the box mutes the tips: the no-face tip shows but no player is created.
        sound.performClick();
        feedUntil(() -> noFace, () -> tip().equals(activity.getString(R.string.tips_no_face)));
        assertTrue(players.isEmpty());
        // Pausing and opening again shows the box still checked, so the choice persists across
        // screens.
        controller.pause();

        open();
        sound = activity.findViewById(R.id.activity_step3_sound_cb);
        assertTrue(sound.isChecked());
        // Unchecking turns sound back on: the tip creates one player that plays, and DataUtils
        // reports sound on.
        sound.performClick();
        feedUntil(() -> noFace, () -> tip().equals(activity.getString(R.string.tips_no_face)));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(DataUtils.isPlaySound());
    }
}
