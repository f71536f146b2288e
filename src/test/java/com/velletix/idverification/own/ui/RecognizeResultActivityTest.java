/*
 * Tests the card review screen that follows the capture. Before each test, captureCard publishes a
 * recognised card with a 400 x 230 front image through ConfigUrls, sets the passive mode and the
 * trans id, and makes the SDK read-only with identity checks off. Tests change one setting at a
 * time from there. The tests cover how the card is shown, field validation, going on to the face
 * check with or without a server identity check, the limit on server checks, the back key, and the
 * gender and date pickers in editable mode.
 */
package com.velletix.idverification.own.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velletix.idverification.R;
import com.velletix.idverification.XYIdverificationSDK;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.entity.VelleTixIdVerificateEntity;
import com.velletix.idverification.interf.OnVerificateCallback;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;
import com.velletix.idverification.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class RecognizeResultActivityTest {

    /**
     * The face-check screen's class name as a string. Tests compare started intents against it by
     * name.
     */
    private static final String FACE_CHECK = "com.velletix.idverification.facecheck.ui.FaceCheckStart";
    /**
     * The front image given to the card. Tests check it by identity (the same object), both on the
     * screen and in the caller's events.
     */
    private Bitmap front;

    @Before
    public void captureCard() {
        // A solid 400 x 230 bitmap.
        front = Bitmap.createBitmap(400, 230, Bitmap.Config.ARGB_8888);
        front.eraseColor(0xFF336699);
        VelletixOcrIdCardCallBackDate.IdCardInfo info = new VelletixOcrIdCardCallBackDate.IdCardInfo();
        info.setName("张三");
        info.setIdNumber("11010519491231002X");
        info.setValidDate("2015.03.01-2035.03.01");
        info.setGender("男");
        info.setNation("汉");
        info.setBirthday("1949-12-31");
        info.setAddress("北京市朝阳区某路1号");
        info.setAuthority("北京市公安局朝阳分局");
        info.setFrontImage(front);
        ConfigUrls.setIdCardInfo(info);
        ConfigUrls.setVerifyMode("passive");
        ConfigUrls.saveTransId("T100");
        XYIdverificationSDK.getInstance().setEditable(false).setIdentityVerification(false);
    }

    private static RecognizeResultActivity start() {
        // setup() runs the screen through create, start, resume and visible, so it has already
        // read the card that ConfigUrls holds.
        return Robolectric.buildActivity(RecognizeResultActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.btn_next).performClick();
    }

    /** Runs the main looper until the activity starts another or a toast shows, 5 s at most. */
    private static Intent awaitAnswer(Activity activity) throws InterruptedException {
        // Every 10 ms, for at most 5 seconds, the main looper is idled so that replies posted from
        // the network show up. A started activity is returned as soon as it appears. A toast on
        // its own returns null, which is how a refusal is told apart from going on.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null || ShadowToast.shownToastCount() > 0) {
                return started;
            }
        }
        throw new AssertionError("no answer from the server stand-in");
    }

    @Test
    public void showsTheCapturedCardAndItsHeadImage() {
        RecognizeResultActivity activity = start();

        assertEquals("张三", text(activity, R.id.tv_result_idname));
        assertEquals("11010519491231002X", text(activity, R.id.tv_result_idno));
        // The valid-date text "2015.03.01-2035.03.01" is split at the dash into the issue date and
        // the expiry date.
        assertEquals("2015.03.01", text(activity, R.id.tv_result_date_issue));
        assertEquals("2035.03.01", text(activity, R.id.tv_result_date_invalid));
        assertEquals("男", text(activity, R.id.tv_result_sex));
        assertEquals("汉", text(activity, R.id.tv_result_race));
        assertEquals("1949-12-31", text(activity, R.id.tv_result_birthday));
        assertEquals("北京市朝阳区某路1号", text(activity, R.id.tv_result_address));
        assertEquals("北京市公安局朝阳分局", text(activity, R.id.tv_result_organization));
        ImageView head = activity.findViewById(R.id.img_result_head);
        // The head view shows the same bitmap object that was given, not a copy.
        assertSame(front, ((BitmapDrawable) head.getDrawable()).getBitmap());
        float density = activity.getResources().getDisplayMetrics().density;
        // 200 x 115 dp is turned into pixels with the display density and cut to an int. At
        // density 1.5, for example, that is 300 x 172.
        assertEquals((int) (200 * density), head.getLayoutParams().width);
        assertEquals((int) (115 * density), head.getLayoutParams().height);
    }

    @Test
    public void aCardFilledInByHandGoesOnToTheFaceCheck() {
        // With no captured card, the fields start empty and all nine are typed in by hand.
        ConfigUrls.setIdCardInfo(null);
        RecognizeResultActivity activity = start();
        int[] ids = {R.id.tv_result_idname, R.id.tv_result_idno, R.id.tv_result_date_issue, R.id.tv_result_date_invalid,
                R.id.tv_result_sex, R.id.tv_result_race, R.id.tv_result_birthday, R.id.tv_result_address,
                R.id.tv_result_organization};
        String[] values = {"张三", "11010519491231002X", "2015.03.01", "2035.03.01", "男", "汉", "1949-12-31",
                "北京市朝阳区某路1号", "北京市公安局朝阳分局"};
        // ids and values pair up by index.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(values[i]);
        }
        // Identity checks are off, so Next goes straight to the face check with no server call.
        next(activity);

        assertEquals(FACE_CHECK, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The two date fields are joined back into one "issue-expiry" text.
        assertEquals("2015.03.01-2035.03.01", ConfigUrls.getIdCardInfo().getValidDate());
    }

    @Test
    public void eachInvalidFieldStopsNextWithItsOwnToast() {
        RecognizeResultActivity activity = start();
        EditText name = activity.findViewById(R.id.tv_result_idname);
        EditText idNo = activity.findViewById(R.id.tv_result_idno);
        TextView issue = activity.findViewById(R.id.tv_result_date_issue);
        TextView invalid = activity.findViewById(R.id.tv_result_date_invalid);

        // The fields are broken one at a time and then fixed in the order the screen checks them.
        // That way each press shows the toast for the next failing field.
        name.setText("");
        next(activity);
        assertEquals(activity.getString(R.string.toast_result_page_not_valid_idname), ShadowToast.getTextOfLatestToast());

        name.setText("张三");
        // This number differs from the valid one only in its last character, so only the check
        // character is wrong.
        idNo.setText("110105194912310021");
        next(activity);
        assertEquals(activity.getString(R.string.toast_result_page_not_valid_idno), ShadowToast.getTextOfLatestToast());

        idNo.setText("11010519491231002X");
        // A validity period from 2000.01.01 to 2010.01.01 gets the date error toast.
        issue.setText("2000.01.01");
        invalid.setText("2010.01.01");
        next(activity);
        assertEquals(activity.getString(R.string.toast_result_page_date_error), ShadowToast.getTextOfLatestToast());

        // None of the three presses left the page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void identityCheckOpensTheFaceCheckOrShowsTheRefusal() throws Exception {
        VerificationServer server = new VerificationServer();
        try {
            ConfigUrls.setRequestUrl(server.getUrl());
            // This screen is only used as a Context to save the member, terminal and license ids.
            // The screen under test is opened after identity checks are turned on.
            RecognizeResultActivity any = start();
            SharedPreUtils.saveMemberId(any, "M100");
            SharedPreUtils.saveTerminalId(any, "T200");
            SharedPreUtils.saveLicense(any, "L300");
            XYIdverificationSDK.getInstance().setIdentityVerification(true);

            RecognizeResultActivity activity = start();
            next(activity);
            // The server accepts the card, so the face check starts.
            Intent started = awaitAnswer(activity);
            assertEquals(FACE_CHECK, started.getComponent().getClassName());
            assertEquals("T100", started.getStringExtra("trans_id"));
            // ocr_photo is expected to be a non-empty string built from the card's front image.
            assertTrue(started.getStringExtra("ocr_photo").length() > 0);
            assertEquals("张三", SharedPreUtils.getUserIdName(activity));
            assertEquals("11010519491231002X", SharedPreUtils.getUserIdNo(activity));
            assertTrue(activity.isFinishing());

            // The check digit holds, but no one is born on the 31st of a 13th month.
            RecognizeResultActivity refused = start();
            ((EditText) refused.findViewById(R.id.tv_result_idno)).setText("110105194913310021");
            // The earlier toast is cleared so awaitAnswer waits for this press's reply and not an
            // old one.
            ShadowToast.reset();
            next(refused);
            // A refusal starts nothing and shows a toast. The toast text is expected to include
            // the digits 19491331 taken from the entered number.
            assertNull(awaitAnswer(refused));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("19491331"));
            assertFalse(refused.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void overLimitAndBackReportToTheCallerAndClose() throws Exception {
        // One entry per callback: the code alone when there is no entity, or the code followed by
        // whether the entity carries the very same front bitmap.
        final List<String> codes = new ArrayList<>();
        // The caller's callback is kept by the SDK's entry, which refuses at once without a member id.
        XYIdverificationSDK.getInstance().init("", "T200", "L300");
        XYIdverificationSDK.getInstance().startPassiveVerify(Robolectric.buildActivity(Activity.class).get(), "T100",
                new OnVerificateCallback() {
                    @Override
                    public void callBack(String code, String desc, VelleTixIdVerificateEntity entity) {
                        // the card's data goes with each event
                        codes.add(entity == null ? code : code + ":" + (entity.getIdCardInfo().getIdcard_front_image() == front));
                    }
                });
        // Drops the refusal that init with an empty member id produced, so only events from the
        // screens below are recorded.
        codes.clear();
        // startPassiveVerify may have changed the mode, so the mode is set back to what
        // captureCard set.
        ConfigUrls.setVerifyMode("passive");

        VerificationServer server = new VerificationServer();
        try {
            ConfigUrls.setRequestUrl(server.getUrl());
            RecognizeResultActivity activity = start();
            SharedPreUtils.saveMemberId(activity, "M100");
            SharedPreUtils.saveTerminalId(activity, "T200");
            SharedPreUtils.saveLicense(activity, "L300");
            XYIdverificationSDK.getInstance().setIdentityVerification(true);
            // Each refused check keeps the page; the server allows a few per order, then S3002.
            ((EditText) activity.findViewById(R.id.tv_result_idno)).setText("110105194913310021");
            // At most ten tries. The loop stops as soon as the screen closes, which is what the
            // over-limit answer does.
            for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
                // A fresh toast count for each press lets awaitAnswer see this press's reply.
                ShadowToast.reset();
                next(activity);
                awaitAnswer(activity);
            }
            assertEquals(activity.getString(R.string.toast_exceed_limit_content), ShadowToast.getTextOfLatestToast());
            // Only one event across all the tries: the refused checks themselves report nothing to
            // the caller.
            assertEquals("[C0006:true]", codes.toString());
        } finally {
            server.stop();
        }

        RecognizeResultActivity back = start();
        // The back key on a new page sends C0005 together with the card, and closes the page.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[C0006:true, C0005:true]", codes.toString());
        assertTrue(back.isFinishing());
    }

    @Test
    public void editablePickersWriteTheirChoiceAndReadOnlyFieldsTakeNoInput() {
        RecognizeResultActivity readOnly = start();
        EditText name = readOnly.findViewById(R.id.tv_result_idname);
        // When read-only, the name field refuses focus. The clicks below open no picker dialog.
        assertFalse(name.isFocusable());
        assertFalse(name.requestFocus());
        readOnly.findViewById(R.id.tv_result_sex).performClick();
        readOnly.findViewById(R.id.tv_result_birthday).performClick();
        // Robolectric starts each test with no dialogs, so null here means neither click opened
        // one.
        assertNull(ShadowDialog.getLatestDialog());

        XYIdverificationSDK.getInstance().setEditable(true);
        RecognizeResultActivity activity = start();
        assertTrue(((EditText) activity.findViewById(R.id.tv_result_idname)).requestFocus());

        activity.findViewById(R.id.tv_result_sex).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        ((NumberPicker) gender.findViewById(R.id.picker_gender)).setValue(1);
        gender.findViewById(R.id.picker_btn_ok).performClick();
        assertEquals("女", text(activity, R.id.tv_result_sex));

        activity.findViewById(R.id.tv_result_birthday).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        // The picker opens on the date the field holds.
        assertEquals(1949, ((NumberPicker) date.findViewById(R.id.picker_year)).getValue());
        assertEquals(31, ((NumberPicker) date.findViewById(R.id.picker_day)).getValue());
        ((NumberPicker) date.findViewById(R.id.picker_year)).setValue(1990);
        ((NumberPicker) date.findViewById(R.id.picker_month)).setValue(5);
        ((NumberPicker) date.findViewById(R.id.picker_day)).setValue(20);
        // The year, month and day are written as yyyy-MM-dd, with the month padded to two digits.
        // The dialog closes on OK.
        date.findViewById(R.id.picker_btn_ok).performClick();
        assertEquals("1990-05-20", text(activity, R.id.tv_result_birthday));
        assertFalse(date.isShowing());
    }
}
