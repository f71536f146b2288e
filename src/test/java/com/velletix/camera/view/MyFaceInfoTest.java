/*
 * Draws the view with faces shown into a 60 x 80 bitmap, then samples one pixel that lies on the
 * outline's stroke rather than inside it. The test passes only when the outline is painted there
 * in green.
 */
package com.velletix.camera.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFaceInfoTest {

    @Test
    public void theFaceIsOutlinedInGreen() {
        MyFaceInfo view = new MyFaceInfo(RuntimeEnvironment.getApplication());
        view.setShowFaces(true);
        view.setFaceRect(AnimateRect.fromNormalized(new float[]{10, 20, 30, 40}, 1));
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        assertEquals(Color.GREEN, bitmap.getPixel(10, 40));
    }
}
