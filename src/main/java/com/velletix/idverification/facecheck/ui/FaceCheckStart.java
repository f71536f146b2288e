/*
 * Activity that runs one face liveness check: a tap on start launches FosActivity to capture the
 * face, and a capture result sends a biopsy check whose pass then sends either a passive or an
 * active comparison request, chosen by the portrait mode. Network callbacks never touch views;
 * they post Messages to the handler (what 1 for a parsed comparison reply, 2 for a network error,
 * 5 for the raw biopsy reply), which is created on the activity's thread. The outcome goes to
 * IdVerifyNavigator as success, failure or cancel, or to FaceCheckResultActivity when
 * DataUtils.isShowResult() holds. livenessInfo and facePhotoBytes are shared state between the
 * capture result, the handler and the return methods.
 */
package com.velletix.idverification.facecheck.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velletix.action.config.ActionError;
import com.velletix.idverification.R;
import com.velletix.idverification.net.AuthRequester;
import com.velletix.idverification.net.JsonUtils;
import com.velletix.idverification.IdVerifyNavigator;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.facecheck.entity.ActiveResponseEntity;
import com.velletix.idverification.facecheck.entity.BiopsyEntity;
import com.velletix.idverification.facecheck.entity.LivenessInfoEntity;
import com.velletix.idverification.facecheck.entity.LivenessResponseEntity;
import com.velletix.idverification.facecheck.util.ProgressDialog;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.utils.BitmapUtils;
import com.velletix.idverification.utils.CombinDataUtils;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.DataUtils;
import com.velletix.idverification.utils.Loggers;
import com.velletix.idverification.utils.PermissionUtil;
import com.velletix.idverification.utils.SharedPreUtils;
import com.velletix.idverification.utils.StringUtils;
import com.velletix.idverification.utils.Utils;

/**
 * 开始活体检测
 */
public class FaceCheckStart extends AppCompatActivity {

	private View backButton;
	private TextView startCheckButton;
	/**
	 * merchantId, terminalId, transId and tradeNo come from the launching intent and are only
	 * forwarded to FosActivity; the network requests read their own merchant, terminal and license
	 * values from SharedPreUtils.
	 */
	private String merchantId;
	private String terminalId;
	private String transId;
	private String tradeNo;
	/**
	 * Also sent as the document photo in the passive comparison request.
	 */
	private String ocrPhoto;

	/**
	 * Stays null until a comparison reply arrives or handleError builds it, so a cancel before
	 * then passes null to combinIdVerificationData.
	 */
	private LivenessInfoEntity livenessInfo = null;//活体检测结果信息
	/**
	 * Set from the capture result and used by both requests and by returnResult; cleared in
	 * onDestroy.
	 */
	private byte[] facePhotoBytes;
	//转圈
	private ProgressDialog progressDialog;

	/**
	 * 发送消息
	 *
	 * @param what what值
	 * @param obj  可传送的数据
	 */
	private void sendMessage(int what, LivenessResponseEntity obj) {
		// The two overloads differ only in the obj type, so callers that post null cast it to
		// LivenessResponseEntity to pick this one.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * 发送消息
	 *
	 * @param what what值
	 * @param obj  可传送的数据
	 */
	private void sendMessage(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A reply that comes after the user left (back key or button) is dropped: the cancel
			// was already returned.
			if (isFinishing()) {
				return false;
			}
			if (msg == null) {
				enableStartButton();
				return false;
			}
			// For what 1, a null entity means an empty reply or a parse failure and becomes C0007,
			// and an unsuccessful entity passes on the server's code and message.
			if (msg.what == 1) {
				LivenessResponseEntity livenessResponseEntity = (LivenessResponseEntity) msg.obj;

				if (livenessResponseEntity == null) {
					handleError("C0007", "数据处理异常");
					return false;
				}

				if (!livenessResponseEntity.isSuccess()) {
					handleError(livenessResponseEntity.getErrorCode(), livenessResponseEntity.getErrorMsg());
					return false;
				}

				livenessInfo = livenessResponseEntity.getData();

				if (CompareUtils.isFaceResultSuccess(livenessInfo)) {
					onLivenessSuccess();
				} else {
					// livenessInfo is already set here, so handleError keeps it and ignores
					// "00000"; returnResult then reports the stored info.
					handleError("00000", "查询成功");
				}
			} else if (msg.what == 2) {
				// livenessInfo is still null on this path, so handleError builds it from "C0008"
				// and this message.
				handleError("C0008", "网络异常，请稍后重试");
			} else if (msg.what == 5) {
				// The biopsy reply reaches the handler as raw text and is parsed in
				// handleBiopsyResult.
				String jsonString = (String) msg.obj;
				handleBiopsyResult(jsonString);
			}
			return false;
		}
	});

	/**
	 * 主动式活体比对请求
	 *
	 * @param merchantId 商户号
	 * @param terminalId 终端号
	 * @param license    授权码
	 * @param url        请求服务地址
	 * @param idCardNo   身份证号码
	 * @param idCardName 姓名
	 * @param facePhoto  活体照片
	 */
	private void requestActiveLiveness(String merchantId, String terminalId, String license, String url, String idCardNo, String idCardName,
									   String facePhoto) {

		// Sends the stored ID number and name with the face photo. The ActiveResponseEntity is
		// converted to a LivenessResponseEntity so the handler treats both modes the same way.
		AuthRequester.requestActiveLiveness(merchantId, terminalId, license, url, DataUtils.getCurrentDate(), "YYRXBD_YYRSHC", idCardNo, idCardName, facePhoto, DataUtils.getPackageName(this),
				new ResponseCallback() {
					@Override
					public void responseResult(String result) {
						try {
							// Empty text is posted as a null entity (C0007 in the handler), a
							// network error as what 2, and any parse exception as a null entity
							// again.
							if (TextUtils.isEmpty(result)) {
								sendMessage(1, (LivenessResponseEntity) null);
								return;
							} else if (CompareUtils.isNetError(result)) {
								sendMessage(2, (LivenessResponseEntity) null);
								return;
							}
							ActiveResponseEntity activeLivenessResponseEntity = (ActiveResponseEntity) JsonUtils.parse(result, ActiveResponseEntity.class);
							LivenessResponseEntity livenessEntity = CombinDataUtils.coverActiveLivenessInfo(activeLivenessResponseEntity);
							sendMessage(1, livenessEntity);
						} catch (Exception e) {
							//数据处理异常
							sendMessage(1, (LivenessResponseEntity) null);
						}
					}
				});
	}

	/**
	 * 发起请求,被动活体检测
	 *
	 * @param merchantId 商户号
	 * @param terminalId 终端号
	 * @param license    授权码
	 * @param url        请求服务地址
	 * @param facePhoto  活体照片
	 * @param ocrPhoto   用于证件照和活体比对的证件照
	 * @param flag       附加标志
	 */
	private void requestPassiveLiveness(String merchantId, String terminalId, String license, String url, String facePhoto, String ocrPhoto,
										String flag) {
		// Passive mode sends the face photo with the document photo and the flag "false", and the
		// reply parses straight into a LivenessResponseEntity.
		AuthRequester.requestPassiveLiveness(merchantId, terminalId, license, url, DataUtils.getCurrentDate(), "WYRXBD_WYRSHC", facePhoto, ocrPhoto, flag, DataUtils.getPackageName(this),
				new ResponseCallback() {
					@Override
					public void responseResult(String result) {
						try {
							if (TextUtils.isEmpty(result)) {
								sendMessage(1, (LivenessResponseEntity) null);
								return;
							} else if (CompareUtils.isNetError(result)) {
								sendMessage(2, (LivenessResponseEntity) null);
								return;
							}
							LivenessResponseEntity livenessResponseEntity = (LivenessResponseEntity) JsonUtils.parse(result, LivenessResponseEntity.class);
							sendMessage(1, livenessResponseEntity);
						} catch (Exception e) {
							//数据处理异常
							sendMessage(1, (LivenessResponseEntity) null);
						}
					}
				});

	}

	/**
	 * 绑定变量
	 */
	private void bindViews() {
		backButton = findViewById(R.id.img_back);
		startCheckButton = findViewById(R.id.startCheck);
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cancel is reported before finish, while livenessInfo is still set.
				cancelVerification();
				finish();
			}
		});

		startCheckButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Utils.isFastClick filters repeated taps; capture starts only when the camera can
				// be used, otherwise a toast is shown.
				if (!Utils.isFastClick()) {
					if (PermissionUtil.isCameraUseable()) {
						startFaceCapture();
					} else {
						Toast.makeText(FaceCheckStart.this, getString(R.string.toast_camera_permission_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 读取intent
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			merchantId = intent.getStringExtra("merchantID");
			terminalId = intent.getStringExtra("terminalID");
			transId = intent.getStringExtra("trans_id");
			tradeNo = intent.getStringExtra("tradeNo");
			ocrPhoto = intent.getStringExtra("ocr_photo");
		}
	}

	/**
	 * 启动活体采集
	 */
	private void startFaceCapture() {
		Intent intent = new Intent(this, FosActivity.class);
		intent.putExtra("tradeNo", tradeNo);
		intent.putExtra("merchantID", merchantId);
		intent.putExtra("terminalID", terminalId);
		intent.putExtra("trans_id", transId);
		intent.putExtra("ocr_photo", ocrPhoto);
		// Request code 3 must match the check in onActivityResult, which also requires result code
		// 3.
		startActivityForResult(intent, 3);
	}

	/**
	 * 终止本次活体检测
	 */
	private void cancelVerification() {
		IdVerifyNavigator.returnCancel(CombinDataUtils.combinIdVerificationData(livenessInfo));
	}

	/**
	 * 开始活体验证
	 */
	private void startVerification() {
		// These locals shadow the intent fields, so the comparison uses the values saved in
		// SharedPreUtils.
		String facePhotoStr = BitmapUtils.bitmapToStr(facePhotoBytes);
		String merchantId = SharedPreUtils.getMemberId(this);
		String terminalId = SharedPreUtils.getTerminalId(this);
		String license = SharedPreUtils.getLicense(this);
		String url = ConfigUrls.getRequestUrl();

		if (CompareUtils.isPassivePortrait(ConfigUrls.getPortraitMode())) {//被动一次活体检测
			requestPassiveLiveness(merchantId, terminalId, license, url, facePhotoStr, ocrPhoto, "false");
		} else {//主动式连续活体检测
			String idCardName = SharedPreUtils.getUserIdName(this);
			String idCardNo = SharedPreUtils.getUserIdNo(this);
			requestActiveLiveness(merchantId, terminalId, license, url, idCardNo, idCardName, facePhotoStr);
		}
	}

	/**
	 * 活体检测成功
	 */
	private void onLivenessSuccess() {
		dismissProgress();
		returnResult();
	}

	/**
	 * 返回相应的显示结果
	 */
	private void returnResult() {
		// When the result screen is shown it receives livenessInfo and the raw photo bytes;
		// otherwise the bitmap is attached and the code decides between failure and success.
		// livenessInfo must be non-null here, which the handler path and handleError provide.
		if (DataUtils.isShowResult()) {
			Intent intent = new Intent(this, FaceCheckResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("livenessinfo_result", livenessInfo);
			bundle.putByteArray("face_photo_byte", facePhotoBytes);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			IdVerifyNavigator.onActivityFinished(this);
		} else {
			livenessInfo.setImage(BitmapUtils.getBitmapByByte(facePhotoBytes));
			if (CompareUtils.isIdverficationFail(livenessInfo.getCode())) {
				IdVerifyNavigator.returnFailure(livenessInfo.getCode(), livenessInfo.getDesc(), CombinDataUtils.combinIdVerificationData(livenessInfo));
				finish();
				IdVerifyNavigator.onActivityFinished(this);
			} else {
				IdVerifyNavigator.returnSuccess(CombinDataUtils.combinIdVerificationData(livenessInfo));
				finish();
				IdVerifyNavigator.onActivityFinished(this);
			}
		}
	}

	/**
	 * 开启开始按钮
	 */
	private void enableStartButton() {
		// Restores the start label after a reset; disableStartButton swaps in the matching label
		// while a request runs.
		startCheckButton.setEnabled(true);
		startCheckButton.setText(getText(R.string.txt_start_detect));
	}

	/**
	 * 使开始按钮无效
	 */
	private void disableStartButton() {
		startCheckButton.setEnabled(false);
		startCheckButton.setText(getText(R.string.txt_face_matching));
	}

	public void showProgress() {
		// The dialog is created once and never while finishing; if the activity is finishing and
		// no dialog exists, nothing is shown.
		if (progressDialog == null && !isFinishing()) {
			progressDialog = new ProgressDialog(this);
		}
		if (progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.showProgress();
		}
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismissProgress();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent data is ignored, so the button and progress stay as they are.
		if (data == null) {
			return;
		}

		// The button is disabled and progress shown before the bytes are read and the biopsy
		// request starts with an empty JSON string.
		if (requestCode == 3 && resultCode == 3) {
			disableStartButton();
			showProgress();
			facePhotoBytes = data.getByteArrayExtra("face_photo_byte");
			requestBiopsy("");
		} else if (resultCode == RESULT_CANCELED) {
			// A missing face_error_code reads as 0.
			int faceErrorCode = data.getIntExtra("face_error_code", 0);

			//判断是否是回调过来的错误
			if (CompareUtils.isFaceCallBack(faceErrorCode)) {
				returnErrorResult("C2001", "活体检测内部发生错误");
			} else if (ActionError.MODEL_NOT_EXIST == faceErrorCode) {
				returnErrorResult("C1001", "模型文件不存在");
			} else if (ActionError.MODEL_ILLEGAL == faceErrorCode) {
				returnErrorResult("C1002", "模型文件不合法");
			} else {
				// Other cancel codes only show a toast and leave the activity open for another
				// attempt.
				Toast.makeText(this, getString(R.string.toast_result_face_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 请求活体验证
	 *
	 * @param jsonString 检测数据json
	 */
	private void requestBiopsy(String jsonString) {
		String facePhotoStr = BitmapUtils.bitmapToStr(facePhotoBytes);
		String merchantId = SharedPreUtils.getMemberId(this);
		String terminalId = SharedPreUtils.getTerminalId(this);
		String license = SharedPreUtils.getLicense(this);
		String url = ConfigUrls.getRequestUrl();
		String idCardNo = SharedPreUtils.getUserIdNo(this);
		String idCardName = SharedPreUtils.getUserIdName(this);

		// Posts the raw reply with what 5 whether it is empty, an error or JSON, so all parsing
		// happens on the handler's thread.
		AuthRequester.requestBiopsy(merchantId, terminalId, license, url, DataUtils.getCurrentDate(), "TPHTJC", idCardNo, idCardName, jsonString, facePhotoStr, DataUtils.getPackageName(this),
				new ResponseCallback() {
					@Override
					public void responseResult(String result) {
						sendMessage(5, result);
					}
				});
	}

	/**
	 * 活体检测反馈结果处理
	 *
	 * @param biopsyInMsg 活体检测结果
	 */
	private void handleBiopsyResult(String biopsyInMsg) {
		try {

			// Unlike the comparison path, biopsy failures do not return a result; they show a
			// toast and re-enable the button for a retry.
			if (TextUtils.isEmpty(biopsyInMsg) || CompareUtils.isNetError(biopsyInMsg)) {
				showErrorAndReset("网络异常，请稍后重试");
				return;
			}
			// Any exception from parsing or from reading the entity is caught below and shown as a
			// data processing error.
			BiopsyEntity biopsyEntity = (BiopsyEntity) JsonUtils.parse(biopsyInMsg, BiopsyEntity.class);

			if (biopsyEntity.isSuccess()) {
				// Only a passed biopsy moves on to the comparison request, which keeps the
				// progress dialog showing.
				if (CompareUtils.isBiopsySuccess(biopsyEntity.getData())) {
					//活体比对
					startVerification();
				} else {
					showErrorAndReset(getString(R.string.no_pass_alive));
				}
			} else {
				showErrorAndReset(biopsyEntity.getErrorMsg());
			}
		} catch (Exception e) {
			Loggers.i("dealBiopsyInfo: e=" + e.getMessage());
			showErrorAndReset("数据处理异常");
		}
	}

	/**
	 * 显示效验结果并重置
	 *
	 * @param desc 结果
	 */
	private void showErrorAndReset(String desc) {
		// An empty description falls back to the generic data processing message.
		Toast.makeText(this, StringUtils.isEmpty(desc) ? "数据处理异常" : desc, Toast.LENGTH_SHORT).show();

		dismissProgress();
		enableStartButton();
	}

	/**
	 * 初始化
	 *
	 * @param savedInstanceState savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are bound before listeners are set because setListeners dereferences backButton
		// and startCheckButton.
		setContentView(R.layout.activity_idverification_face_check_start);
		bindViews();
		setListeners();
		readIntentExtras();
	}

	/**
	 * 释放数据
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the photo bytes and result so they are not held after the activity is destroyed.
		livenessInfo = null;
		facePhotoBytes = null;
	}

	/**
	 * 处理返回键
	 *
	 * @param keyCode keyCode
	 * @param event   event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancellation is reported before finishing, and super still gets the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
			cancelVerification();
			finish();
		}
		// super still receives every key, including back.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理sdk本身接口出现问题的情况
	 *
	 * @param code    错误码
	 * @param desc    错误信息
	 */
	private void returnErrorResult(String code, String desc) {
		// Used only for capture errors from onActivityResult, so livenessInfo is usually still
		// null and the failure carries just the code and description.
		IdVerifyNavigator.returnFailure(code, desc, CombinDataUtils.combinIdVerificationData(livenessInfo));
		finish();
	}

	/**
	 * 处理一次请求后发生的错误情况
	 *
	 * @param code 代号
	 * @param desc 描述
	 */
	private void handleError(String code, String desc) {
		// An existing livenessInfo is kept, so code and desc apply only when no reply was stored;
		// for example a network error builds combinLivenessInfo("0", "C0008", ...) before
		// returnResult reports it.
		if (livenessInfo == null) {
			livenessInfo = CombinDataUtils.combinLivenessInfo("0", code, desc);
		}
		returnResult();
		// The progress dialog is dismissed only after returnResult has started the next screen or
		// returned the result.
		dismissProgress();
	}
}
