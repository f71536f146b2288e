/*
 * Opens the agreement dialog through the real check against a local server, then taps an
 * agreement's name. It expects a page activity that loads that agreement's server URL. That page
 * must stay loaded after an error in one of its resources, and its back arrow must finish it. At
 * xhdpi it also checks that the scroll view's corner radius is scaled from 14px.
 */
package com.velletix.idverification.agreement.agrementui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.velletix.idverification.agreement.AgreementManager;
import com.velletix.idverification.agreement.view.BackArrowView;
import com.velletix.idverification.agreement.view.FixedHeightScrooView;
import com.velletix.idverification.callback.VerificationCallback;
import com.velletix.idverification.config.ConfigUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stub.server.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogActivityTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void tappingAnAgreementOpensItsPageAndTheArrowClosesIt() throws Exception {
        VerificationServer server = new VerificationServer();
        try {
            ConfigUrls.setRequestUrl(server.getUrl());
            AgreementManager.getInstance().requestAgreement("M100", "FACE_CHECK", "", "D200");
            AgreementManager.getInstance().checkAgreement(RuntimeEnvironment.getApplication(), new VerificationCallback() {
                @Override
                public void onSuccess(String code, String msg) {
                }

                @Override
                public void onFail(String code, String msg) {
                }
            });
            Intent started = null;
            // Polls until the check has started an activity or 5 seconds pass, idling the main
            // looper so that the posted start can run.
            for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            PrivacyDialogActivity dialog = Robolectric.buildActivity(PrivacyDialogActivity.class, started).setup().get();

            TextView content = null;
            for (View view : views(dialog.getWindow().getDecorView())) {
                if (view instanceof TextView && ((TextView) view).getText().toString().contains("个人信息授权书")) {
                    content = (TextView) view;
                } else if (view instanceof FixedHeightScrooView) {
                    // the dialog's 14px corners stay 14px at density 2
                    assertEquals(14f, ((GradientDrawable) view.getBackground()).getCornerRadius(), 0.01f);
                }
            }
            // Under Robolectric's legacy graphics a layout maps no touch to its text offset: tap the
            // agreement's name through the span the touch listener would find there.
            int at = content.getText().toString().indexOf("个人信息授权书") + 2;
            ((Spanned) content.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(content);

            // The span's click starts the page activity from the dialog, so that activity is read
            // from the dialog's shadow.
            Intent page = shadowOf(dialog).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            String loaded = null;
            View arrow = null;
            for (View view : views(web.getWindow().getDecorView())) {
                if (view instanceof WebView) {
                    loaded = shadowOf((WebView) view).getLastLoadedUrl();
                    // a failed image of the page leaves the page shown
                    shadowOf((WebView) view).getWebViewClient().onReceivedError((WebView) view, (WebResourceRequest) Proxy.newProxyInstance(
                            getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
                    // Because no fallback HTML was loaded after the error, the page was left as it
                    // was.
                    assertNull(shadowOf((WebView) view).getLastLoadData());
                } else if (view instanceof BackArrowView) {
                    arrow = view;
                }
            }
            // The page URL is the request base URL followed by agreement/page/ and the agreement's
            // code.
            assertEquals(server.getUrl() + "agreement/page/GRXXSQ", loaded);
            arrow.performClick();
            assertTrue(web.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * Breadth-first list of a view and all its descendants, grown while it is iterated so that
     * nested groups are reached.
     */
    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }
}
