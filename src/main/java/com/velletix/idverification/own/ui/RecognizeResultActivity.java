/*
 * Shows the ID-card fields recognised earlier, lets the user check or edit them, validates them
 * and then hands off to face checking. onCreate binds the views, sets which fields can be edited,
 * wires the click handlers and fills the form from the card info held by ConfigUrls; submit writes
 * that info back after validation. In passive portrait mode with identity verification, submit
 * first sends a two-factor request. Its callback is moved to the UI thread, parsed and posted to a
 * Handler, which either starts face checking or reports the error; the other modes start face
 * checking directly. The submitted idNo and idName, and the base64 head image made when the card
 * loads, are the shared state that startFaceCheck reads.
 */
package com.velletix.idverification.own.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velletix.idverification.R;
import com.velletix.idverification.net.AuthRequester;
import com.velletix.idverification.net.JsonUtils;
import com.velletix.idverification.IdVerifyNavigator;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.facecheck.util.ProgressDialog;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.own.entity.AuthTwoEntity;
import com.velletix.idverification.own.entity.VelletixOcrIdCardCallBackDate;
import com.velletix.idverification.own.view.GenderPickerDialog;
import com.velletix.idverification.own.view.pickerview.DatePickerView;
import com.velletix.idverification.own.view.pickerview.builder.DatePickerBuilder;
import com.velletix.idverification.own.view.pickerview.listener.OnTimeSelectListener;
import com.velletix.idverification.utils.BitmapUtils;
import com.velletix.idverification.utils.CombinDataUtils;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.DataUtils;
import com.velletix.idverification.utils.Loggers;
import com.velletix.idverification.utils.ScreenUtil;
import com.velletix.idverification.utils.SharedPreUtils;
import com.velletix.idverification.utils.StringUtils;
import com.velletix.idverification.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 识别结果页面的Activity
 */
public class RecognizeResultActivity extends AppCompatActivity {

    private static final String TAG = "RecognizeResultActivity";

    private ImageView headImage;
    private ScrollView scrollView;
    private EditText nameEdit;
    private EditText idNoEdit;
    private TextView dateIssueView;
    private TextView dateInvalidView;
    private TextView sexView;
    private EditText raceEdit;
    private TextView birthdayView;
    private EditText addressEdit;
    private EditText organizationEdit;
    private TextView nextButton;
    private TextView recognizeButton;
    private View layoutBack;
    private ProgressDialog progressDialog;
    private GenderPickerDialog genderDialog;
    private DatePickerView datePicker;

    /**
     * Card info read from ConfigUrls on load; stays null when none was recognised, in which case
     * submit creates a new one before writing the form back.
     */
    private VelletixOcrIdCardCallBackDate.IdCardInfo idCardInfo;
    /**
     * Base64 of the card front image, set in showHeadImage; stays null when no card info was
     * loaded, and is what startFaceCheck receives in passive mode.
     */
    private String headImageBase64;
    /**
     * Set from the form by submit just before any request; the Handler's success path and
     * startFaceCheck read these, so they hold the last submitted values.
     */
    private String idNo;
    private String idName;

    /**
     * Receives the parsed two-factor result posted by sendAuthResult. It is built when the
     * activity is constructed, so it uses the main thread's looper and runs on the UI thread. Only
     * what == 1 is acted on, but the progress dialog is hidden first for any message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            hideProgress();
            if (msg != null) {
                if (msg.what == 1) {
                    Loggers.i(TAG, "handleMessage: MSG=" + msg);
                    AuthTwoEntity response = (AuthTwoEntity) msg.obj;
                    if (response != null) {
                        if (response.isSuccess()) {
                            AuthTwoEntity.DataBean dataBean = response.getData();
                            if (dataBean != null) {
                                // A successful response alone is not enough: the data code must
                                // also pass isAuthTwoSuccess before face checking starts;
                                // otherwise the server's description is shown and the user stays
                                // on the form.
                                if (CompareUtils.isAuthTwoSuccess(dataBean.getCode())) {
                                    startFaceCheck(headImageBase64);
                                } else {
                                    showToast(dataBean.getDesc());
                                }
                            }
                        } else {
                            // An over-limit error code records the limit event and closes the
                            // page; any other error only shows its message and leaves the form
                            // open.
                            if (CompareUtils.isOverLimit(response.getErrorCode())) {
                                showToast(getString(R.string.toast_exceed_limit_content));
                                IdVerifyNavigator.trackEvent("C0006", "操作频繁，请稍后重试",
                                        CombinDataUtils.combinIdVerificationData());
                                finish();
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                    }
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage as well.
            return false;
        }
    });

    /**
     * Empty or null content is skipped, so the view keeps whatever text the layout gave it.
     */
    private void fillText(TextView textView, String content) {
        if (!TextUtils.isEmpty(content))
            textView.setText(content);
    }

    /**
     * Builds a fresh year-month-day picker on each call. format must match the view's current text
     * so it can be parsed as the starting date; e.g. "2020.05.01" with "yyyy.MM.dd" opens on 1 May
     * 2020. If the text is empty or does not parse, the exception is swallowed and the picker
     * keeps its default date. isPoint selects which DataUtils formatter writes the chosen date
     * back; callers pair true with the dotted format.
     */
    private void showDatePicker(final TextView view, String format, final boolean isPoint) {
        clearAllFocus();
        datePicker = new DatePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (isPoint) {
                    view.setText(DataUtils.getDatePointStr(date));
                } else {
                    view.setText(DataUtils.getDateStr(date));
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setOutSideCancelable(true).build();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(view.getText().toString()));
            datePicker.setDate(calendar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog container is pinned to the bottom at full width with no side margins, and the
        // window gets a slide animation and a light dim.
        Dialog dialog = datePicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            datePicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.IdVerificationSlideAnim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.1f);//设置背景变暗程度
            }
        }
        datePicker.show();
    }

    /**
     * Posting rather than handling directly means the result is processed in a later pass of the
     * main loop, after the current callback returns.
     */
    private void sendAuthResult(AuthTwoEntity entity) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = entity;
        handler.sendMessage(msg);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the UI thread. An empty body, or one CompareUtils flags as a network error, gives a
     * retry toast and hides the progress dialog; a parse exception does the same. A parsed
     * response, even a null one, goes on to the Handler, which hides the progress itself.
     */
    private void handleAuthResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                if (!CompareUtils.isNetError(result)) {
                    AuthTwoEntity response = (AuthTwoEntity) JsonUtils.fromJson(result, AuthTwoEntity.class);
                    sendAuthResult(response);
                    return;
                }
            }
            showToast(getString(R.string.net_work_error_retry));
            hideProgress();
        } catch (Exception e) {
            showToast(getString(R.string.net_work_error_retry));
            hideProgress();
        }
    }

    /**
     * Must run before the other setup steps, since they all dereference these view fields.
     */
    private void bindViews() {
        layoutBack = findViewById(R.id.layout_back);
        headImage = findViewById(R.id.img_result_head);
        scrollView = findViewById(R.id.scview_result);
        nameEdit = findViewById(R.id.tv_result_idname);
        idNoEdit = findViewById(R.id.tv_result_idno);
        dateIssueView = findViewById(R.id.tv_result_date_issue);
        dateInvalidView = findViewById(R.id.tv_result_date_invalid);
        sexView = findViewById(R.id.tv_result_sex);
        raceEdit = findViewById(R.id.tv_result_race);
        birthdayView = findViewById(R.id.tv_result_birthday);
        addressEdit = findViewById(R.id.tv_result_address);
        organizationEdit = findViewById(R.id.tv_result_organization);
        nextButton = findViewById(R.id.btn_next);
        recognizeButton = findViewById(R.id.btn_recogniton);

        // 设置输入过滤器
        nameEdit.setFilters(new InputFilter[]{DataUtils.blankFilter(), DataUtils.nameLengthFilter()});
        addressEdit.setFilters(new InputFilter[]{DataUtils.blankFilter()});
        organizationEdit.setFilters(new InputFilter[]{DataUtils.blankFilter()});
    }

    private void startFaceCheck(String image) {
        Loggers.i(TAG, "startFaceCheck");
        IdVerifyNavigator.startFaceCheck(RecognizeResultActivity.this, idNo, idName, image);
        finish();
    }

    /**
     * Editability is all-or-nothing across the five text fields; the gender and date views are
     * gated separately by the same DataUtils.isEditable check in their click listeners.
     */
    private void setInputEnabled() {
        if (DataUtils.isEditable()) {
            Utils.setEtInput(this, nameEdit);
            Utils.setEtInput(this, idNoEdit);
            Utils.setEtInput(this, raceEdit);
            Utils.setEtInput(this, addressEdit);
            Utils.setEtInput(this, organizationEdit);
        } else {
            Utils.setEtUnableInput(nameEdit);
            Utils.setEtUnableInput(idNoEdit);
            Utils.setEtUnableInput(raceEdit);
            Utils.setEtUnableInput(addressEdit);
            Utils.setEtUnableInput(organizationEdit);
        }
    }

    private void bindClickListeners() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back area takes the back key's path: cancel event and close.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Restarts recognition under the same business number and closes this page, so any edits
        // made here are dropped.
        recognizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新采集
                IdVerifyNavigator.startRecognize(RecognizeResultActivity.this, ConfigUrls.getBizNo());
                finish();
            }
        });

        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataUtils.isEditable()) {
                    // The gender and birthday pickers scroll the form to its end before opening;
                    // the two validity-date pickers do not.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    showGenderPicker();
                }
            }
        });

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataUtils.isEditable()) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    showDatePicker(birthdayView, "yyyy-MM-dd", false);
                }
            }
        });

        dateInvalidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataUtils.isEditable()) {
                    // Validity dates use the dotted format, unlike the dashed birthday, because
                    // submit joins the range with "-" and fillDateRange splits on it; dashes
                    // inside the dates would break that split.
                    showDatePicker(dateInvalidView, "yyyy.MM.dd", true);
                }
            }
        });

        dateIssueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataUtils.isEditable()) {
                    showDatePicker(dateIssueView, "yyyy.MM.dd", true);
                }
            }
        });
    }

    /**
     * The dialog is created once and reused, while the OK listener is replaced on every call. Data
     * is set after show, and index 1 is selected only when the current text counts as female;
     * otherwise the dialog keeps its own selection.
     */
    private void showGenderPicker() {
        clearAllFocus();
        if (genderDialog == null) {
            genderDialog = new GenderPickerDialog(RecognizeResultActivity.this);
        }
        genderDialog.setOnOkClickListener(new GenderPickerDialog.OnOkClickListener() {
            @Override
            public void onOkClick() {
                sexView.setText(genderDialog.getSelectedGender());
            }
        });

        if (!genderDialog.isShowing()) {
            genderDialog.show();
        }
        genderDialog.setData(CombinDataUtils.combinGenderData());

        if (CompareUtils.isFemale(sexView.getText().toString())) {
            genderDialog.setSelectedIndex(1);
        }
    }

    /**
     * Reads every field, then checks them in order: name (empty, then format), ID number (empty,
     * then validity), both dates, the date-range check, then the remaining fields. The first
     * failure shows its toast and returns, so later fields are not checked and nothing is written
     * back.
     */
    private void submit() {
        idNo = idNoEdit.getText().toString();
        idName = nameEdit.getText().toString();
        String issueDate = dateIssueView.getText().toString();
        String invalidDate = dateInvalidView.getText().toString();
        String gender = sexView.getText().toString();
        String race = raceEdit.getText().toString();
        String birthday = birthdayView.getText().toString();
        String address = addressEdit.getText().toString();
        String organization = organizationEdit.getText().toString();

        if (TextUtils.isEmpty(idName)) {
            showToast(getString(R.string.toast_result_page_not_valid_idname));
            return;
        } else if (!CompareUtils.isName(idName)) {
            showToast(getString(R.string.invalid_idname));
            return;
        }

        if (StringUtils.isContentEmpty(idNo)) {
            showToast(getString(R.string.toast_result_page_empty_idno));
            return;
        } else if (!CompareUtils.isIdCardValid(idNo)) {
            showToast(getString(R.string.toast_result_page_not_valid_idno));
            return;
        }
        if (StringUtils.isContentEmpty(issueDate)) {
            showToast(getString(R.string.toast_result_page_not_valid_date_issue));
            return;
        }
        if (StringUtils.isContentEmpty(invalidDate)) {
            showToast(getString(R.string.toast_result_page_not_valid_date_invalid));
            return;
        }

        // Reached only once both dates are non-empty, so isDateEffective never gets an empty date
        // from here.
        if (!CompareUtils.isDateEffective(issueDate, invalidDate)) {
            showToast(getString(R.string.toast_result_page_date_error));
            return;
        }
        if (StringUtils.isContentEmpty(gender)) {
            showToast(getString(R.string.toast_result_page_not_valid_sex));
            return;
        }
        if (StringUtils.isContentEmpty(race)) {
            showToast(getString(R.string.toast_result_page_not_valid_nation));
            return;
        }
        if (StringUtils.isContentEmpty(birthday)) {
            showToast(getString(R.string.toast_result_page_not_valid_birthday));
            return;
        }
        if (StringUtils.isContentEmpty(address)) {
            showToast(getString(R.string.toast_result_page_not_valid_address));
            return;
        }
        if (StringUtils.isContentEmpty(organization)) {
            showToast(getString(R.string.toast_result_page_not_valid_organization));
            return;
        }

        // 把用户修改后的信息写回IdCardInfo
        if (idCardInfo == null) {
            // No recognised card was stored: the fields were all filled in by hand.
            idCardInfo = new VelletixOcrIdCardCallBackDate.IdCardInfo();
        }
        idCardInfo.setName(idName);
        idCardInfo.setIdNumber(idNo);
        // Joined with "-" so fillDateRange can split it back; e.g. "2015.03.01" and "2035.03.01"
        // become "2015.03.01-2035.03.01".
        idCardInfo.setValidDate(issueDate + "-" + invalidDate);
        idCardInfo.setGender(gender);
        idCardInfo.setNation(race);
        idCardInfo.setBirthday(birthday);
        idCardInfo.setAddress(address);
        idCardInfo.setAuthority(organization);
        // Stored globally before any branch, so the edited info is kept even if the request below
        // fails.
        ConfigUrls.setIdCardInfo(idCardInfo);

        // Three outcomes: passive mode with identity verification goes through the two-factor
        // request; passive mode without it starts face checking with the card image; any other
        // portrait mode starts face checking with no image.
        if (CompareUtils.isPassivePortrait(ConfigUrls.getPortraitMode())) {
            if (DataUtils.isIdentityVerification()) {
                showLoading();
                // The callback hands its result to runOnUiThread, so handleAuthResponse, its
                // toasts and the Handler post all happen on the UI thread.
                AuthRequester.requestAuthTwo(SharedPreUtils.getMemberId(this), SharedPreUtils.getTerminalId(this),
                        SharedPreUtils.getLicense(this), ConfigUrls.getBizNo(), DataUtils.getCurrentDate(),
                        "ZX_ID_TWO", idNo, idName, "1", "B10001", DataUtils.getPackageName(this), new ResponseCallback() {
                            @Override
                            public void responseResult(final String result) {
                                Loggers.i(TAG, "responseResult: result=" + result);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleAuthResponse(result);
                                    }
                                });
                            }
                        });
            } else {
                startFaceCheck(headImageBase64);
            }
        } else {
            startFaceCheck(null);
        }
    }

    /**
     * When no card info exists, the form stays as laid out and no head image or base64 is
     * produced.
     */
    private void loadIdCardInfo() {
        // 获取识别结果
        idCardInfo = ConfigUrls.getIdCardInfo();

        if (idCardInfo != null) {
            fillText(nameEdit, idCardInfo.getName());
            fillText(idNoEdit, idCardInfo.getIdNumber());
            fillDateRange();
            fillText(sexView, idCardInfo.getGender());
            fillText(raceEdit, idCardInfo.getNation());
            fillText(birthdayView, idCardInfo.getBirthday());
            fillText(addressEdit, idCardInfo.getAddress());
            fillText(organizationEdit, idCardInfo.getAuthority());
            showHeadImage();
        }
    }

    /**
     * Fixes the image view at 200 x 115 dp and keeps a base64 copy of the front image, which
     * passive-mode face checking uses.
     */
    private void showHeadImage() {
        if (idCardInfo != null) {
            Bitmap bitmap = idCardInfo.getFrontImage();
            ViewGroup.LayoutParams params = headImage.getLayoutParams();
            params.height = (int) ScreenUtil.dpToPx(this, 115.0F);
            params.width = (int) ScreenUtil.dpToPx(this, 200.0F);
            headImageBase64 = BitmapUtils.bitmapShotToBase64(bitmap);
            headImage.setLayoutParams(params);
            headImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Splits on "-": one part fills only the issue date, two parts fill both, and any other count
     * fills neither. Called only from loadIdCardInfo, after idCardInfo was checked for null.
     */
    private void fillDateRange() {
        String dateRange = idCardInfo.getValidDate();
        if (!TextUtils.isEmpty(dateRange)) {
            String[] dates = dateRange.split("-");
            //只有一个日期时只填签发日期
            if (dates.length == 1)
                fillText(dateIssueView, dates[0]);
            if (dates.length == 2) {
                fillText(dateIssueView, dates[0]);
                fillText(dateInvalidView, dates[1]);
            }
        }
    }

    /**
     * The dialog is created lazily and reused; touching outside it cannot dismiss it while the
     * request runs.
     */
    private void showLoading() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        showProgress();
    }

    /**
     * Drops focus from the form fields before a picker dialog opens over them.
     */
    private void clearAllFocus() {
        nameEdit.clearFocus();
        idNoEdit.clearFocus();
        sexView.clearFocus();
        organizationEdit.clearFocus();
        raceEdit.clearFocus();
    }

    /**
     * Both assume showLoading has created progressDialog; hideProgress is reached only after a
     * request that showLoading started.
     */
    public void showProgress() {
        progressDialog.showProgress();
    }

    public void hideProgress() {
        progressDialog.dismissProgress();
    }

    /**
     * Views are bound before editability and listeners are set, and the form is filled last, once
     * every view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idverification_reconginize_result);

        bindViews();
        setInputEnabled();
        bindClickListeners();
        loadIdCardInfo();
    }

    /**
     * A back key, from hardware or from the on-screen back area, records the cancel event and
     * finishes before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IdVerifyNavigator.trackEvent("C0005", "用户取消操作",
                    CombinDataUtils.combinIdVerificationData());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
