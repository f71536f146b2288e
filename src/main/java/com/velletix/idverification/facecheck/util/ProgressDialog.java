/*
 * A title-less dialog whose only content is a spinning ProgressBar on a transparent window.
 * showProgress and dismissProgress check isShowing first, so calling either one twice does nothing
 * the second time.
 */
package com.velletix.idverification.facecheck.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 等待请求时的转圈对话框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView adds the content, which is
        // why this step comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showProgress() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissProgress() {
        if (isShowing()) {
            dismiss();
        }
    }
}
