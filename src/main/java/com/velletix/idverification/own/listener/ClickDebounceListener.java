/*
 * Wraps another click listener and forwards a click only when Utils.isFastClick returns false.
 * Clicks it suppresses are dropped, not delayed.
 */
package com.velletix.idverification.own.listener;

import android.view.View;

import com.velletix.idverification.utils.Utils;

/**
 * 防连点：距上次点击不到 1 秒(Utils.isFastClick)的点击不交给 listener
 */
public class ClickDebounceListener implements View.OnClickListener {

    /**
     * Called without a null check, so a null listener fails on the first click that is forwarded.
     */
    private final View.OnClickListener listener;

    public ClickDebounceListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()) {
            listener.onClick(v);
        }
    }
}
