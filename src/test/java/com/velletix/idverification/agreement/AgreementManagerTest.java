/*
 * Runs the agreement check end to end against a local verification server, built fresh for each
 * test. The agree path answers success, stores the flag and signs on the server, after which the
 * next check skips the dialog. The refuse path answers fail. A product without agreements answers
 * success with no dialog. Agreement text falls back to the cache, and then to the built-in
 * default, when the server is gone.
 */
package com.velletix.idverification.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velletix.idverification.agreement.agrementui.PrivacyDialogActivity;
import com.velletix.idverification.agreement.agrementutils.SharedPreUtils;
import com.velletix.idverification.callback.VerificationCallback;
import com.velletix.idverification.config.ConfigUrls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.AgreementRoutes;
import stub.server.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class AgreementManagerTest {

    /**
     * Records each callback as its kind and code, in order, so that a test can compare the whole
     * sequence at once.
     */
    private final List<String> results = new ArrayList<>();
    private final VerificationCallback callback = new VerificationCallback() {
        @Override
        public void onSuccess(String code, String msg) {
            results.add("success " + code);
        }

        @Override
        public void onFail(String code, String msg) {
            results.add("fail " + code);
        }
    };
    private VerificationServer server;
    private Application app;

    /**
     * Points the request URL at this test's server and registers member M100, product FACE_CHECK
     * and device D200, so that each checkAgreement call works on that product.
     */
    @Before
    public void setUp() throws Exception {
        server = new VerificationServer();
        ConfigUrls.setRequestUrl(server.getUrl());
        app = RuntimeEnvironment.getApplication();
        AgreementManager.getInstance().requestAgreement("M100", "FACE_CHECK", "", "D200");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreeSignsAndTheNextCheckSkipsTheDialog() throws Exception {
        PrivacyDialogActivity dialog = check();
        String content = text(dialog, "身份核验服务协议", false).getText().toString();
        assertTrue(content, content.contains("个人信息授权书"));
        text(dialog, "我同意", true).performClick();
        assertEquals(Collections.singletonList("success 00000"), results);
        assertTrue(dialog.isFinishing());
        assertEquals("Y", SharedPreUtils.getAgrement(app, "FACE_CHECK"));
        // Signing happens after the click, asynchronously, so the stored signature is polled for
        // rather than read at once.
        JSONObject signed = awaitSignature();
        assertEquals("M100 D200 FACE_CHECK SIGNED", signed.getString("memberId") + " " + signed.getString("deviceId")
                + " " + signed.getString("productSubCode") + " " + signed.getString("signStatus"));

        results.clear();
        assertNull(check());
        assertEquals(Collections.singletonList("success 00000"), results);
        // The exact count after both checks also shows that the second check, which had a stored
        // Y, sent no further request.
        assertEquals(2, server.getReceived().size());
    }

    @Test
    public void refuseFailsWithC9999AndSignsNothing() throws Exception {
        PrivacyDialogActivity dialog = check();
        text(dialog, "不同意", true).performClick();
        assertEquals(Collections.singletonList("fail C9999"), results);
        assertTrue(dialog.isFinishing());
        // Refusing stores no flag; the empty string is what the getter returns for a product that
        // was never signed.
        assertEquals("", SharedPreUtils.getAgrement(app, "FACE_CHECK"));
    }

    @Test
    public void withoutTheServerTheCacheThenTheDefaultIsShown() throws Exception {
        // The first check runs while the server is up and fills the agreement cache. Refusing
        // leaves the product unsigned, so the next check opens the dialog again.
        text(check(), "不同意", true).performClick();
        server.stop();
        // With the server stopped, the dialog still shows the service agreement, so its text must
        // come from the cache.
        PrivacyDialogActivity cached = check();
        text(cached, "身份核验服务协议", false);
        text(cached, "不同意", true).performClick();
        // Clearing the cached entry for this product leaves only the built-in default text for the
        // third check.
        SharedPreUtils.setAgrement(app, "AGREEMENT_INFO_FACE_CHECK", "");
        String content = text(check(), "示例科技服务协议", false).getText().toString();
        assertTrue(content, content.contains("隐私政策"));
    }

    /**
     * OCR_CHECK has no agreements on the stub server, so the check answers success without opening
     * anything.
     */
    @Test
    public void aProductWithoutAgreementsSucceedsWithoutTheDialog() throws Exception {
        AgreementManager.getInstance().requestAgreement("M100", "OCR_CHECK", "", "D200");
        assertNull(check());
        assertEquals(Collections.singletonList("success 00000"), results);
    }

    /** Runs checkAgreement: the dialog it opens, or null when it answers the callback without one. */
    private PrivacyDialogActivity check() throws InterruptedException {
        // Only answers after this point count, so results left over from earlier checks in the
        // same test are ignored.
        int answered = results.size();
        AgreementManager.getInstance().checkAgreement(app, callback);
        // Polls for up to 5 seconds, every 10 ms, because the check fetches off the main thread.
        // Idling the main looper runs whatever that fetch posts back.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // The dialog is built with the very intent that checkAgreement started, so it
                // receives the extras it was given.
                return Robolectric.buildActivity(PrivacyDialogActivity.class, started).setup().get();
            }
            if (results.size() > answered) {
                return null;
            }
        }
        throw new AssertionError("checkAgreement did not answer");
    }

    /**
     * Polls the stub server's signature list every 10 ms for up to 5 seconds and returns the first
     * signature saved.
     */
    private JSONObject awaitSignature() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            List<JSONObject> signatures = AgreementRoutes.of(server).getSignatures();
            if (!signatures.isEmpty()) {
                return signatures.get(0);
            }
        }
        throw new AssertionError("no signature saved");
    }

    /** The text view of the activity whose text is, or contains, the given words. */
    private static TextView text(Activity activity, String words, boolean whole) {
        // A breadth-first walk: children are appended to the list while it is being iterated, so
        // the index loop reaches every view.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            } else if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString();
                // With whole set, the text must match exactly; this matters for buttons whose
                // labels contain each other's words.
                if (whole ? text.equals(words) : text.contains(words)) {
                    return (TextView) view;
                }
            }
        }
        fail("no text " + words);
        // fail always throws, so this line is never reached; it only satisfies the compiler.
        return null;
    }
}
