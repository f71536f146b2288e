/*
 * Activity that shows a consent dialog for the service agreement and privacy policy, with its
 * whole layout built in code as a rounded, scrollable card holding a title, body text and
 * agree/refuse buttons. The body is fixed intro text, then each agreement's name as a coloured
 * clickable span tagged with its list index, then fixed footer text; tapping a name opens that
 * agreement's HTML address in WebViewActivity. The buttons report success or failure to the
 * callback held by AgreementManager and then close the activity. Back-key presses and outside
 * touches are ignored, so only a button closes it. Callers launch it through start, which passes
 * the agreement data as a serializable intent extra.
 */
package com.velletix.idverification.agreement.agrementui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velletix.idverification.agreement.AgreementManager;
import com.velletix.idverification.agreement.agrementhttp.entity.AgrementEntity.DataBean;
import com.velletix.idverification.agreement.agrementhttp.entity.AgrementEntity.DataBean.BaseAgreementsBean;
import com.velletix.idverification.agreement.agrementutils.AgreementClickableSpan;
import com.velletix.idverification.agreement.agrementutils.DensityUtils;
import com.velletix.idverification.agreement.agrementutils.ErrorCode;
import com.velletix.idverification.agreement.agrementutils.OnItemClickListener;
import com.velletix.idverification.agreement.agrementutils.TouchListenerFactory;
import com.velletix.idverification.agreement.view.FixedHeightScrooView;
import com.velletix.idverification.callback.VerificationCallback;
import com.velletix.idverification.ocr.agrement.utils.ShapeCreator;

import java.util.List;

/**
 * 服务协议与隐私政策确认弹窗
 */
public class PrivacyDialogActivity extends Activity {
    /**
     * Intent extra key: start writes the DataBean under it and loadIntentData reads it back.
     */
    public static final String EXTRA_DATA = "data";

    private TextView titleText;
    private TextView contentText;
    private TextView agreeButton;
    private TextView refuseButton;

    /**
     * Filled by showAgreements; span indices refer to positions in this list.
     */
    private List<BaseAgreementsBean> agreements;

    private static final String EMPTY_TEXT = "";
    private static final String INTRO_TEXT = "本次服务由示例服务商提供。\n"
        + "依据国家最新法律要求，我们更新了“服务协议与隐私政策”，特此向您提示。为尊重您的隐私权及让您充分了解我们是如何搜集、使用与披露您的个人信息，建议您仔细阅读以下完整协议内容：";
    private static final String FOOTER_TEXT = "\n我们深知个人信息对您的重要性，并会尽全力保护您的个人信息安全，在未得到您的个人授权时，我们不会向任何第三方提供您的信息。\n"
        + "点击 “我同意”，即代表您已阅读并接受以上协议的全部内容。";

    private OnItemClickListener agreementClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            // The bounds check ignores clicks that have no matching entry; for example, position 3
            // with two agreements does nothing.
            if (agreements != null && agreements.size() > position) {
                BaseAgreementsBean agreementsBean = agreements.get(position);
                WebViewActivity.launch(v.getContext(), agreementsBean.getHtmlAddress());
            }
        }
    };

    private void bindClickListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback is looked up at click time; if it is null, the activity still
                // finishes but no result is reported.
                VerificationCallback callback = AgreementManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onSuccess(ErrorCode.CODE_00000.getErrorCode(),
                            ErrorCode.CODE_00000.getErrorMsg());
                }
                finish();
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VerificationCallback callback = AgreementManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onFail(ErrorCode.CODE_C9999.getErrorCode(),
                            ErrorCode.CODE_C9999.getErrorMsg());
                }
                finish();
            }
        });
    }

    public static void start(Context context, DataBean dataBean) {
        Intent intent = new Intent(context, PrivacyDialogActivity.class);
        intent.putExtra(EXTRA_DATA, dataBean);
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showAgreements(DataBean dataBean) {
        titleText.setText(EMPTY_TEXT);
        int color = Color.parseColor("#1E88E5");
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(INTRO_TEXT);
        // If the data or its agreement list is null, the list field stays unset and the body shows
        // only the intro and footer.
        if (dataBean != null && dataBean.getBaseAgreements() != null) {
            agreements = dataBean.getBaseAgreements();
            for (int i = 0; i < agreements.size(); i++) {
                BaseAgreementsBean agreementsBean = agreements.get(i);
                // Null entries are skipped, but i still advances, so each span's index matches the
                // item's real list position.
                if (agreementsBean != null) {
                    StringBuilder sba = new StringBuilder();
                    sba.append(EMPTY_TEXT);
                    sba.append(agreementsBean.getAgreementName());
                    sba.append(EMPTY_TEXT);
                    SpannableString sp = new SpannableString(sba.toString());

                    AgreementClickableSpan span = new AgreementClickableSpan(agreementClickListener, i);
                    // Exclusive bounds stop the link and colour spans from spreading onto text
                    // appended later, such as the next agreement name or the footer.
                    sp.setSpan(span, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                    sp.setSpan(fcs, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(sp);
                }
            }
        }
        sb.append(EMPTY_TEXT);
        sb.append(FOOTER_TEXT);
        contentText.setText(sb);
    }

    /**
     * Builds the card as a vertical layout inside a FixedHeightScrooView, in this order: title,
     * body, agree button, refuse button. The returned scroll view becomes the activity's content.
     */
    private View createContentView() {
        int padding = DensityUtils.dipToPx(this, 20);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(padding, padding, padding, padding);

        //title
        titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rootLayout.addView(titleText);
        //content
        contentText = new TextView(this);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, DensityUtils.dipToPx(this, 20), 0, 0);
        contentText.setLayoutParams(contentParams);
        contentText.setPadding(DensityUtils.dipToPx(this, 5), DensityUtils.dipToPx(this, 5),
                DensityUtils.dipToPx(this, 5), DensityUtils.dipToPx(this, 5));
        contentText.setTextColor(Color.parseColor("#666666"));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rootLayout.addView(contentText);

        //agreeButton
        agreeButton = new TextView(this);
        // The variable is reused for three views, but each assignment creates a new params object,
        // so earlier views keep their own settings.
        LinearLayout.LayoutParams similiarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        similiarParams.gravity = Gravity.CENTER;
        similiarParams.setMargins(DensityUtils.dipToPx(this, 15), DensityUtils.dipToPx(this, 10), DensityUtils.dipToPx(this, 15), 0);
        agreeButton.setLayoutParams(similiarParams);
        agreeButton.setBackgroundDrawable(ShapeCreator.createRoundRectangle(this, Color.parseColor("#1E88E5"), 20));
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setPadding(0, DensityUtils.dipToPx(this, 10), 0,
                DensityUtils.dipToPx(this, 10));
        agreeButton.setText("我同意");
        agreeButton.setTextColor(Color.parseColor("#FFFFFF"));
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rootLayout.addView(agreeButton);

        //refuseButton
        refuseButton = new TextView(this);
        similiarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        similiarParams.gravity = Gravity.CENTER;
        refuseButton.setLayoutParams(similiarParams);
        refuseButton.setPadding(DensityUtils.dipToPx(this, 10), DensityUtils.dipToPx(this, 10),
                DensityUtils.dipToPx(this, 10), DensityUtils.dipToPx(this, 10));
        refuseButton.setText("不同意");
        refuseButton.setTextColor(Color.parseColor("#999999"));
        refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rootLayout.addView(refuseButton);

        FixedHeightScrooView scrollView = new FixedHeightScrooView(this);
        // The card's width is set to the screen width, with 20dp margins on every side.
        similiarParams = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(this),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        similiarParams.gravity = Gravity.CENTER;
        similiarParams.setMargins(DensityUtils.dipToPx(this, 20), DensityUtils.dipToPx(this, 20),
                DensityUtils.dipToPx(this, 20), DensityUtils.dipToPx(this, 20));
        scrollView.setLayoutParams(similiarParams);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundDrawable(ShapeCreator.createRoundRectangle(this, Color.parseColor("#FFFFFF"), 14));
        scrollView.addView(rootLayout);

        return scrollView;
    }

    private void loadIntentData() {
        contentText.setOnTouchListener(TouchListenerFactory.getTouchListener());
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, dataBean is null and showAgreements still renders the intro
            // and footer text.
            DataBean dataBean = (DataBean) intent.getSerializableExtra(EXTRA_DATA);
            showAgreements(dataBean);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindClickListeners and loadIntentData, because the view fields they use
        // are assigned in createContentView.
        setContentView(createContentView());
        bindClickListeners();
        loadIntentData();
        // Outside touches do not close the dialog, so the user has to tap agree or refuse.
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key's key-up stops it from closing the dialog; other keys return
        // false without going through the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
