/*
 * Callback through which AgreementClickableSpan reports the tapped item's view and index.
 */
package com.velletix.idverification.agreement.agrementutils;

import android.view.View;

/**
 * 列表中第 position 项被点击.
 */
public interface OnItemClickListener {

    void onItemClick(View v, int position);
}
