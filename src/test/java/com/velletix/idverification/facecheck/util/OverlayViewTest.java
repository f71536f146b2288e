/*
 * Lays out an OverlayView at 400 x 1000 and records the ovals its draw passes to a Canvas
 * subclass.
 */
package com.velletix.idverification.facecheck.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewTest {

    @Test
    public void aPortraitViewHasItsOvalCentredAtFullHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OverlayView view = new OverlayView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 1000));
        // Idling the main looper runs the layout, so the view has its 400 x 1000 size before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();
        List<RectF> ovals = new ArrayList<>();

        view.draw(new Canvas(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawOval(RectF oval, Paint paint) {
                // Stores a copy, so the recorded bounds are those at the time of the call.
                ovals.add(new RectF(oval));
            }
        });

        // 340 wide and 400 high around the middle of the band from 100 to 900: the hole, then the line.
        assertEquals(Arrays.asList(new RectF(38, 308, 362, 692), new RectF(30, 300, 370, 700)), ovals);
    }
}
