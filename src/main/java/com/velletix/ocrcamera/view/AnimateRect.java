/*
 * Turns a scaled [left, top, width, height] array into a RectF by multiplying each value by scale;
 * for example, [10, 20, 100, 50] with scale 2 gives left 20, top 40, right 220, bottom 140.
 */
package com.velletix.ocrcamera.view;

import android.annotation.SuppressLint;
import android.graphics.RectF;

@SuppressLint("ParcelCreator")
public class AnimateRect extends RectF {

    public static AnimateRect fromScaled(float[] scaledValue, float scale) {
        AnimateRect result = null;
        // Yields null for a null array, a length other than four, or a width at or below zero; the
        // height is not checked.
        if (scaledValue != null && scaledValue.length == 4 && !(scaledValue[2] <= 0)) {
            result = new AnimateRect();
            result.left = scaledValue[0] * scale;
            result.top = scaledValue[1] * scale;
            result.right = result.left + scaledValue[2] * scale;
            result.bottom = result.top + scaledValue[3] * scale;

        }
        return result;
    }

}
