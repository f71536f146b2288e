package com.velletix.idverification.ocr.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class OcrUtilsTest {

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    @Test
    public void bitmapOverTheLimitAtEveryQualityComesBackAtQualityZero() {
        // Black and white noise in each channel: about 130 KB as a JPEG even at quality 0.
        int[] pixels = new int[900 * 900];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (random.nextBoolean() ? 0xff0000 : 0)
                    | (random.nextBoolean() ? 0xff00 : 0) | (random.nextBoolean() ? 0xff : 0);
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 900, 900, Bitmap.Config.ARGB_8888);
        byte[] lowest = jpeg(noise, 0);
        String lowestBase64 = BitmapUtils.coverByteToBase64DefaultStr(lowest);

        assertArrayEquals(lowest, BitmapUtils.bitmap2Bytes(noise));
        assertEquals(lowestBase64, BitmapUtils.bitmapToStr(noise));
        assertEquals(lowestBase64, BitmapUtils.bitmapToStr64(noise));
    }
}
