/*
 * Tests the photo screen that IdCardActivity opens to take a picture of one side of the card. A
 * custom camera shadow makes takePicture hand over a real 640 x 480 JPEG, so capture and cutting
 * can run end to end. The tests check that taking and confirming a photo returns both a cut file
 * and an original file, that a pause followed by a resume brings back the preview and capture, and
 * that back returns RESULT_CANCELED.
 */
package com.velletix.idverification.own.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.velletix.idverification.R;
import com.velletix.idverification.utils.FileUtils;
import com.velletix.idverification.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanPictureActivityTest.JpegCamera.class)
public class ScanPictureActivityTest {

    /** The camera's shadow, its picture a 640 x 480 JPEG (Robolectric's own gives no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The shutter and raw callbacks are never called. Only the JPEG callback gets the picture,
         * along with the Camera that this shadow belongs to.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // A solid landscape picture, 640 x 480, encoded at quality 90.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF3366CC);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // realCamera is the ShadowCamera field that holds the Camera this shadow stands
            // behind. It is passed on as the camera that took the picture.
            jpeg.onPictureTaken(out.toByteArray(), ReflectionHelpers.<Camera>getField(this, "realCamera"));
        }
    }

    @Before
    public void setUp() {
        // A back camera mounted at 90 degrees, so the screen turns the picture to portrait.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Creates the image folder that the cut and the original are saved in.
        FileUtils.checkDir(RuntimeEnvironment.getApplication());
        // Sets the static click time back to 0, so a click time from an earlier test does not
        // carry over into this one.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
    }

    /** The screen as IdCardActivity opens it for the front. */
    private static ActivityController<ScanPictureActivity> controller() {
        // The extras are type, the odd key senodTitle, and content. The type becomes part of the
        // cut file's name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPictureActivity.class)
                .putExtra("type", "front").putExtra("senodTitle", "拍摄身份证人像面")
                .putExtra("content", "请将身份证人像面对准取景框拍摄");
        return Robolectric.buildActivity(ScanPictureActivity.class, intent).setup();
    }

    private static ScanPictureActivity open() {
        return controller().get();
    }

    @Test
    public void aPictureIsCutToTheFrameAndBothFilesAreReturned() throws Exception {
        ScanPictureActivity activity = open();
        // The first click takes the picture. The second confirms it and starts the cut and the
        // save.
        activity.findViewById(R.id.takePhoto).performClick();
        activity.findViewById(R.id.reconginize).performClick();
        // Polls for up to 5 seconds, idling the main looper every 10 ms, until the screen finishes
        // with its result.
        long deadline = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String cut = result.getStringExtra("take_photo_cut_url");
        String original = result.getStringExtra("take_photo_original_url");
        // The cut file is saved in the image folder and named after the side, ending in
        // cutfront.jpg.
        assertTrue(cut.startsWith(FileUtils.getImageDir()) && cut.endsWith("cutfront.jpg"));
        assertTrue(new File(cut).isFile());
        assertTrue(new File(original).isFile());
        // The cut is the frame's part of the upright (portrait) picture.
        Bitmap bitmap = BitmapFactory.decodeFile(cut);
        assertNotNull(bitmap);
        // Turned upright, the picture is 480 x 640. The cut is the frame's part of it, so it is
        // smaller than that in both width and height.
        assertTrue(bitmap.getWidth() < 480 && bitmap.getHeight() < 640);
    }

    @Test
    public void aPauseThatKeepsTheSurfaceResumesWithThePreviewAndCapture() {
        ActivityController<ScanPictureActivity> controller = controller();
        ScanPictureActivity activity = controller.get();
        // Calls surfaceCreated directly so the screen holds a surface, then pauses and resumes it.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.ocrSufaceView)).getHolder());
        controller.pause().resume();

        // After the resume, the camera is previewing again without a new surface.
        assertTrue(shadowOf(ReflectionHelpers.<Camera>getField(activity, "camera")).isPreviewing());
        activity.findViewById(R.id.takePhoto).performClick();
        // Taking a picture still works after the resume and shows the retake and confirm options.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanPicture_option_ll).getVisibility());
    }

    @Test
    public void backReturnsCanceled() {
        ScanPictureActivity activity = open();
        // Back sets RESULT_CANCELED and finishes the screen.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
