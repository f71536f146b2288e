package com.velletix.camera.view;

import android.annotation.SuppressLint;
import android.graphics.RectF;

/**
 * Only the width is checked; a zero or negative height still yields a rectangle.
 */
@SuppressLint("ParcelCreator")
public class AnimateRect extends RectF {

	/**
	 * 归一化处理人脸的坐标
	 * @param normRect left, top, width and height of the face
	 * @param  scale factor applied to every value
	 * @return the scaled rectangle, or null if normRect is not a valid rectangle
	 */
	public static AnimateRect fromNormalized(final float[] normRect,
			final float scale) {
		if (normRect == null || normRect.length != 4 || normRect[2] <= 0) {
			return null;
		}
		AnimateRect result = new AnimateRect();
		result.left = normRect[0]  * scale;
		result.top = normRect[1] * scale;
		// {10, 20, 30, 40} with scale 2 gives left 20, top 40, right 80, bottom 120.
		result.right =result.left + normRect[2]  * scale;
		result.bottom =result.top +normRect[3]  * scale;
		return result;
	}

}
