/*
 * Drives one ID-card capture session. prepare validates the context, the bundled model asset and
 * the id_card_type parameter, then loads the model into an IDCardDetector; only if that succeeds
 * does it start the camera preview and build a CheckWorker around it. The worker's callbacks go to
 * CallbackHandler, which reposts them as messages on the main looper and hands them to the
 * registered listener. Calls must go prepare, then startWorking, and cancel or finishWorking end
 * the run. The latest worker result is kept in a field and delivered with the finish callback.
 */
package com.velletix.ocraction.idcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velletix.ocraction.face.Image;
import com.velletix.ocraction.util.AssetLoader;
import com.velletix.ocraction.util.ModelValidator;
import com.velletix.ocraction.worker.CheckWorker;
import com.velletix.ocrcamera.view.XYCameraPreview;
import com.velletix.ocrcamera.view.XYIVideoSource;
import com.velletix.ocrcamera.view.utils.XYAWLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYIDCardChecker {

	private IDCardDetector detector;
	private Context context;
	/**
	 * Caller-supplied options handed to CheckWorker; prepare requires an id_card_type entry and
	 * adds the context under the key "context".
	 */
	private Map<String, Object> params;
	private CheckWorker worker;
	/**
	 * Last result reported through onResult; onFinish sends whatever this holds at that moment,
	 * and startWorking replaces it with an error map when no worker exists.
	 */
	private Map<String, Object> result = new HashMap<>();
	private CallbackHandler callbackHandler;
	private XYCameraPreview preview;

	private List<byte[]> frames = new ArrayList<>();

	/**
	 * Volatile because isContinue writes it on the caller's thread while the worker reads it
	 * through isContinuing.
	 */
	private volatile boolean continuing = false;
	private XYIVideoSource videoSource;
	private boolean finished;
	private long timeoutMs = 60000L;

	/**
	 * @param context 上下文参数
	 */
	public XYIDCardChecker(Context context, XYCameraPreview preview, Map<String, Object> params) {
		this.context = context;
		this.preview = preview;
		this.params = params;
		XYAWLogger.d("XYIDCardChecker");
		finished = false;
		// Created here rather than in prepare, so startWorking can still post a NOT_PREPARED
		// finish when prepare failed or was never called.
		callbackHandler = new CallbackHandler(this);
	}

	/**
	 * 当前工作流程 - 设置新的 CheckWorker
	 */
	private void setupWorker() {
		// Starting the video source here means the preview runs from a successful prepare onward,
		// before startWorking is called.
		videoSource = preview;
		videoSource.start();

		// Each callback either forwards to the handler, which moves it to the main thread, or
		// exposes this checker's state (detector, video source, continuing flag) to the worker.
		worker = new CheckWorker(params) {

			@Override
			protected XYIVideoSource getVideoSource() {
				return videoSource;
			}

			@Override
			protected void onCollectedImages(List<Image> images) {
				callbackHandler.sendCollectedImages(images);
			}

			@Override
			protected void onStatus(Map<String, Object> status) {
				callbackHandler.sendStatus(status);
			}

			@Override
			protected CardDetector getDetector() {
				return detector;
			}

			@Override
			protected void onResult(Map<String, Object> result) {
				XYIDCardChecker.this.result = result;
			}

			@Override
			protected void onReady() {
				callbackHandler.notifyReady();
			}

			@Override
			protected void onEnd() {
				callbackHandler.notifyEnd();
			}

			@Override
			protected void onFinish() {
				// Sends the field rather than an argument, so the map is the last one stored by
				// onResult, or the initial empty map if none arrived.
				callbackHandler.sendFinish(XYIDCardChecker.this.result);
			}


			@Override
			protected boolean isContinuing() {
				return continuing;
			}
		};
	}

	/**
	 * 当前工作流程 - 取消当前 CheckWorker
	 */
	public void cancel() {
		XYAWLogger.d(" cancel() ");
		finished = true;
		if (worker != null) {
			worker.cancel();
		}
	}

	/**
	 * 载入模型数据
	 *
	 * @param buf        模型数据
	 * @param bufferSize 模型数据长度
	 */
	public Object checkLegal(byte[] buf, int bufferSize) {
		// Returns null when the model loads and an SDK_CHECK_FAIL error otherwise; with a null
		// detector (called before prepare) the call throws inside the try and also ends as that
		// error.
		XYIDCardError error = null;
		try {
			detector.load(buf, bufferSize);
		} catch (Exception se) {
			se.printStackTrace();
			Log.i("aaa", "Exception" + se.getMessage());
			error = new XYIDCardError(XYIDCardError.SDK_CHECK_FAIL);
		}
		return error;
	}

	/**
	 * 当前工作流程 - 结束当前 CheckWorker
	 */
	public void finishWorking() {
		finished = true;
		XYAWLogger.d(" finishWorking() ");
		if (worker != null) {

			worker.finish();
		}
	}


	public String getVersion() {
		String libVersion = "1.0.1";
		XYAWLogger.d("getVersion | libVersion:" + libVersion);
		return libVersion;
	}

	public void isContinue(boolean continueOrNot) {
		continuing = continueOrNot;
	}

	/**
	 * @return 是否已结束或取消
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * 当前工作流程 - 检查参数，载入模型文件
	 */
	public Object prepare() {
		Object outcome;
		// Checks run in a fixed order and the first failure is returned: missing context, absent
		// model file, invalid model bytes, missing id_card_type, then a failed model load.
		if (context == null) {
			outcome = new XYIDCardError(XYIDCardError.WRONG_ARGS, "context");
		} else if (!ModelValidator.isModelPresent(context)) {
			outcome = new XYIDCardError(XYIDCardError.FAILED_ERROR_MODELFILE_EMPTY);
		} else {
			byte[] buf = AssetLoader.loadAsset(context, "identity_point8_bin.bin");
			if (ModelValidator.isDataInvalid(buf)) {
				outcome = new XYIDCardError(XYIDCardError.FAILED_ERROR_MODELFILE_DATA_ERROR);
			} else if (params.get("id_card_type") == null) {
				outcome = new XYIDCardError(XYIDCardError.WRONG_ARGS, "id_card_type");
			} else {
				params.put("context", context);
				detector = new IDCardDetector(context);

				// The worker is built and the camera started only once the model has loaded, so a
				// failed load leaves no capture running and startWorking reports NOT_PREPARED.
				outcome = checkLegal(buf, buf.length);
				if (outcome == null) {
					setupWorker();
				}
			}
		}
		return outcome;
	}

	/**
	 * @param listener 监听回调
	 */
	public void setIDCardListener(XYIDCardListener listener) {
		if (callbackHandler != null) {
			callbackHandler.setListener(listener);
		} else {
			XYAWLogger.e("id card CallbackHandler is null");
		}
	}

	/**
	 * 当前工作流程 - 运行 CheckWorker
	 */
	public void startWorking() {
		XYAWLogger.d(" startWorking() ");
		finished = false;
		// Without a worker, the error is delivered through the same onFinish path as a real
		// result, under the key "error", instead of being thrown.
		if (worker != null) {
			worker.start();
		} else {
			XYIDCardError error = new XYIDCardError(XYIDCardError.NOT_PREPARED);
			result = new HashMap<>();
			result.put("error", error);
			callbackHandler.sendFinish(result);
		}
	}

	/**
	 * Moves worker events onto the main thread and dispatches them by what code: 1 ready, 2
	 * status, 3 end, 4 finish, 5 collected images.
	 */
	private static class CallbackHandler extends Handler {
		private boolean paused = false;
		private XYIDCardListener listener;
		private WeakReference<XYIDCardChecker> checkerRef;

		public CallbackHandler(XYIDCardChecker checker) {
			super(Looper.getMainLooper());
			// Held weakly so queued messages do not keep the checker alive; once it has been
			// collected, pending messages are dropped.
			checkerRef = new WeakReference<>(checker);
		}

		// input 的发送函数
		void notifyReady() {
			Message.obtain(this, 1).sendToTarget();
		}

		void setListener(XYIDCardListener listener) {
			this.listener = listener;
		}

		void sendCollectedImages(List<Image> images) {
			Message.obtain(this, 5, images).sendToTarget();
		}

		void sendStatus(Map<String, Object> status) {
			Message.obtain(this, 2, status).sendToTarget();
		}

		void notifyEnd() {
			Message.obtain(this, 3).sendToTarget();
		}

		void sendFinish(Map<String, Object> result) {
			Message.obtain(this, 4, result).sendToTarget();
		}

		// 提供给最外层的回调
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			XYIDCardChecker checker = checkerRef.get();
			// 暂停时只放行结束 (3) 和完成 (4) 消息
			boolean ignoreMessage = paused &&
					msg.what != 3 &&
					msg.what != 4;
			// A collected checker, a paused handler (except for end and finish) or a missing
			// listener drops the message, so events that arrive before setIDCardListener are lost
			// rather than replayed.
			if (checker == null || ignoreMessage) {
				return;
			} else if (listener == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					listener.onReady();
					break;
				case 2:
					listener.onStatusChanged((Map<String, Object>) msg.obj);
					break;
				case 3:
					listener.onEnd();
					break;
				case 4:
					listener.onFinish((Map<String, Object>) msg.obj);
					break;
				case 5:
					listener.onCollectedImages((List<Image>) msg.obj);
					break;
				default:
					break;
			}
		}
	}
}
