/*
 * Ties a fixed position to a clickable span of text, so one OnItemClickListener can serve several
 * agreement names and tell them apart by index.
 */
package com.velletix.idverification.agreement.agrementutils;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 协议名称的点击区域：点击时把协议的序号交给监听者.
 */
public class AgreementClickableSpan extends ClickableSpan {

    private final OnItemClickListener listener;
    private final int position;

    public AgreementClickableSpan(OnItemClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener a click does nothing instead of throwing.
        if (listener != null) {
            listener.onItemClick(widget, position);
        }
    }
}
