/*
 * Tests the bitmap and file helpers that the OCR code uses, under Robolectric. The first test
 * checks the bitmap encoders against a JPEG the test builds itself at quality 0. The second checks
 * that a stream is saved into the app's files directory under a given name, and that a failed read
 * leaves an earlier file alone. The third checks the size text for a folder and the process's
 * open-file count around it.
 */
package com.velletix.idverification.ocr.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class OcrUtilsTest {

    /**
     * Encodes the bitmap as JPEG into memory at a quality from 0 to 100. The first test uses it to
     * build the exact bytes that BitmapUtils is expected to return.
     */
    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    @Test
    public void bitmapOverTheLimitAtEveryQualityComesBackAtQualityZero() {
        // Black and white noise in each channel: about 130 KB as a JPEG even at quality 0.
        int[] pixels = new int[900 * 900];
        // The fixed seed of 1 makes the noise the same on each run, and so the JPEG bytes too. The
        // exact array and string comparisons below depend on that.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is opaque, and each of red, green and blue is set to 0 or 255 on its own
            // coin flip. For example, 0xff00ff00 is a pixel where only green came up.
            pixels[i] = 0xff000000 | (random.nextBoolean() ? 0xff0000 : 0)
                    | (random.nextBoolean() ? 0xff00 : 0) | (random.nextBoolean() ? 0xff : 0);
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 900, 900, Bitmap.Config.ARGB_8888);
        byte[] lowest = jpeg(noise, 0);
        String lowestBase64 = BitmapUtils.coverByteToBase64DefaultStr(lowest);

        // For this bitmap, all three conversions are expected to give back the quality-0 encoding:
        // as the same bytes, and as the same Base64 text from both string methods.
        assertArrayEquals(lowest, BitmapUtils.bitmap2Bytes(noise));
        assertEquals(lowestBase64, BitmapUtils.bitmapToStr(noise));
        assertEquals(lowestBase64, BitmapUtils.bitmapToStr64(noise));
    }

    @Test
    public void streamIsSavedUnderItsNameAndAFailedReadKeepsTheOldFile() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File saved = new File(context.getFilesDir(), "card.txt");

        // Saving a good stream returns true and writes its bytes to card.txt in the files
        // directory.
        assertTrue(FileUtils.saveStreamToFile(context, "card.txt", new ByteArrayInputStream("front".getBytes())));
        assertEquals("front", new String(Files.readAllBytes(saved.toPath())));

        // This stream throws on its first read, so the save cannot copy anything.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read error");
            }
        };
        // The failed save must return false, and the "front" written above must still be there
        // afterwards.
        assertFalse(FileUtils.saveStreamToFile(context, "card.txt", broken));
        assertEquals("front", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void measuringAFolderLeavesNoFileOpen() throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cards");
        folder.mkdirs();
        for (int i = 0; i < 5; i++) {
            FileOutputStream out = new FileOutputStream(new File(folder, i + ".jpg"));
            out.write(new byte[100]);
            out.close();
        }
        // On Linux, /proc/self/fd holds one entry per open file descriptor of this process.
        // Counting entries before and after the size call shows whether it leaves any file open.
        File openFiles = new File("/proc/self/fd");
        int before = openFiles.list().length;

        // Five files of 100 bytes each add up to 500 bytes, which is written with two decimals and
        // the unit B.
        assertEquals("500.00B", FileUtils.getAutoFileOrFilesSize(folder.getPath()));
        assertTrue(openFiles.list().length <= before);
    }
}
