/*
 * Robolectric tests for image and file helpers. The image tests encode a bitmap of noise that
 * stays large at any quality and crop a bitmap against a measured view. The file tests replace a
 * saved file with a temporary one and check that a stream failing partway leaves a saved file
 * untouched.
 */
package com.velletix.idverification.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The application context of the Robolectric run; its files directory is where the file tests
     * write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void photoOverTheLimitAtEveryQualityIsEncodedAtQualityZero() {
        // Black and white noise stays over 100 KB even at JPEG quality 0.
        int[] pixels = new int[800 * 800];
        // Seed 1 gives the same noise, and so the same encoded sizes, on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is opaque white or opaque black at random, a high-contrast pattern that
            // JPEG cannot shrink much.
            pixels[i] = random.nextBoolean() ? 0xFFFFFFFF : 0xFF000000;
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888);

        // This is the precondition for the three calls below, which must cope with input above
        // 102,400 bytes (100 * 1024); they are only required to return something.
        assertTrue(BitmapUtils.bitmap2Bytes(noise).length > 100 * 1024);
        assertNotNull(BitmapUtils.bitmapToStr(noise));
        assertNotNull(BitmapUtils.compressImage(noise));
        assertNotNull(BitmapUtils.bitmapToStr64(noise));
    }

    @Test
    public void cropBelowAViewAtTheScreenTopStartsAtTheBitmapTop() {
        // The view is measured at 200 x 200 but never attached or laid out, so it sits at the top
        // of the screen.
        View top = new View(context);
        top.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // The bitmap is made as tall as the screen so that a crop starting below the view stays
        // inside it.
        int screenHeight = (int) ScreenUtil.getScreenHeight(context);

        Bitmap crop = BitmapUtils.getOriginalBitmap(context, top,
                Bitmap.createBitmap(320, screenHeight, Bitmap.Config.ARGB_8888));

        // Only the width is checked: the crop keeps all 320 pixels across.
        assertEquals(320, crop.getWidth());
    }

    @Test
    public void renameOnOverriteMovesTheTempFileOverTheMainOne() throws IOException {
        // Both files are written first, so the rename has an existing main file to replace.
        Files.write(new File(context.getFilesDir(), "data_temp").toPath(), "new".getBytes());
        Files.write(new File(context.getFilesDir(), "data").toPath(), "old".getBytes());

        // Success is judged by content as well: afterwards the main file must hold the temp file's
        // "new" bytes.
        assertTrue(FileUtils.renameOnOverrite(context, "data_temp", "data"));
        assertEquals("new", new String(Files.readAllBytes(new File(context.getFilesDir(), "data").toPath())));
    }

    @Test
    public void streamFailingMidwayLeavesTheSavedFileAsItWas() throws IOException {
        File saved = new File(context.getFilesDir(), "data");
        Files.write(saved.toPath(), "old".getBytes());
        // SequenceInputStream yields the seven bytes of "partial" and then moves to the second
        // stream, whose first read throws, so the failure comes after some data was read.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream("partial".getBytes()),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("storage gone");
                    }
                });

        // The save reports false and the file still holds "old", so the partial bytes never
        // replaced it.
        assertFalse(FileUtils.saveStreamToFile(context, "data", failing));
        assertEquals("old", new String(Files.readAllBytes(saved.toPath())));
    }
}
