/*
 * Measures the scroll view from each package with a single 1000px child. It checks that the height
 * is capped at four fifths of the screen height, and that a width given as AT_MOST becomes four
 * fifths of the screen width. Both expected values are derived from the 320 x 470 screen, not from
 * the specs passed in.
 */
package com.velletix.idverification.agreement.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both agreement scroll views on Robolectric's 320 x 470 px screen, below the 500dp cap. */
@RunWith(RobolectricTestRunner.class)
public class FixedHeightScrooViewTest {

    private static <T extends ViewGroup> T measured(T view, int widthSpec, int heightSpec) {
        // A scroll view measures its content's height unbounded: the content asks for 1000px.
        View content = new View(view.getContext());
        content.setMinimumHeight(1000);
        view.addView(content, new ViewGroup.LayoutParams(100, 1000));
        view.measure(widthSpec, heightSpec);
        return view;
    }

    @Test
    public void longContentIsCappedAtFourFifthsOfTheScreenHeight() {
        com.velletix.idverification.ocr.agrement.view.FixedHeightScrooView view = measured(
                new com.velletix.idverification.ocr.agrement.view.FixedHeightScrooView(RuntimeEnvironment.getApplication()),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.AT_MOST));

        // Four fifths of the 470px screen height: 470 × 4 / 5 = 376, which is below the AT_MOST
        // bound of 470.
        assertEquals(376, view.getMeasuredHeight());
    }

    @Test
    public void aWrapContentWidthIsFourFifthsOfTheScreenWidth() {
        FixedHeightScrooView view = measured(new FixedHeightScrooView(RuntimeEnvironment.getApplication()),
                MeasureSpec.makeMeasureSpec(320, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));

        // Four fifths of the 320px screen width: 320 × 4 / 5 = 256, which is chosen over the 320
        // the AT_MOST spec would allow.
        assertEquals(256, view.getMeasuredWidth());
    }
}
