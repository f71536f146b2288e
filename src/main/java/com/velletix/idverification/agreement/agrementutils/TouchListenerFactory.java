/*
 * Makes a touch listener that finds the ClickableSpan under the finger in a TextView's laid-out
 * text and runs it when the finger is lifted. It returns true only when a span is hit, so the view
 * keeps that gesture. In every other case it returns false and normal touch handling goes on.
 */
package com.velletix.idverification.agreement.agrementutils;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 让 TextView 内容中的链接（ClickableSpan）响应点击，而不让 TextView 滚动.
 */
public class TouchListenerFactory {

    public static View.OnTouchListener getTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only down and up count. Down is consumed so the matching up arrives, and the
                // click fires on up; moves and cancels pass through.
                if (!(v instanceof TextView) || (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)) {
                    return false;
                }
                TextView textView = (TextView) v;
                Layout layout = textView.getLayout();
                if (layout == null || !(textView.getText() instanceof Spanned)) {
                    return false;
                }
                // Maps the touch into layout coordinates by removing padding and adding scroll,
                // e.g. x 50 with 16 px left padding and no scroll gives 34.
                int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
                int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // Finds the spans touching that character offset; if several overlap, only the
                // first is clicked.
                ClickableSpan[] spans = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
                if (spans.length == 0) {
                    return false;
                }
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(textView);
                }
                return true;
            }
        };
    }
}
