/*
 * Plays the failure animation for a card thumbnail: the photo fades to transparent over 300 ms
 * while the side's default picture is made visible and fades in with the platform fade_in
 * animation, both at once.
 */
package com.velletix.idverification.own.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 身份证缩略图的动画
 */
public class PreviewAnimator {

    private static final long DURATION_MILLIS = 300;

    /**
     * 识别失败：照片淡出，露出这一面的默认图
     */
    public static void animateFailure(Activity activity, ImageView photoView, ImageView defaultView) {
        // Only alpha changes, so the photo view keeps its space and stays at alpha 0 until
        // something resets it before a new photo is shown.
        photoView.animate().alpha(0f).setDuration(DURATION_MILLIS).start();
        defaultView.setVisibility(View.VISIBLE);
        defaultView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
    }
}
