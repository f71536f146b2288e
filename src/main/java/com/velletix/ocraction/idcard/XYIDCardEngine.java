/*
 * Loads the native idcard library once, when the class is first initialised, and exposes its entry
 * points as static synchronized natives, so native calls serialise on the class lock. initEngine
 * reports in a JSON string whether the library was available, and if it was, it passes the model
 * bytes to initIDCard.
 */
package com.velletix.ocraction.idcard;

import com.velletix.ocraction.face.Image;
import com.velletix.ocrcamera.view.utils.XYAWLogger;

public class XYIDCardEngine {
	private static boolean initialized = false;

	private static boolean libraryLoaded;

	static {
		try {
			System.loadLibrary("idcard");
			libraryLoaded = true;
			XYAWLogger.d("loadlibrary success");
		} catch (Exception | UnsatisfiedLinkError e) {
			// UnsatisfiedLinkError is an Error, not an Exception, so the catch names it
			// explicitly; this lets the class initialise with libraryLoaded false instead of
			// failing.
			libraryLoaded = false;
			XYAWLogger.d("loadlibrary failed" + e.getMessage());
		}
	}

	static synchronized String initEngine(byte[] modelBytes, int bytesLen) {
		String initMsg = "";
		XYAWLogger.d("XYIDCardEngine init" + initialized);
		if (initialized) {
			XYAWLogger.d("XYIDCardEngine init, pass");
		}

		if (!libraryLoaded) {
			XYAWLogger.d("XYIDCardEngine init, isLibraryLoadFail");
			initMsg = "{\"code\":20013,\"msg\":\"动态库加载失败\"}";
		} else {
			initIDCard(modelBytes, bytesLen);

			initialized = true;
			XYAWLogger.d("XYIDCardEngine init, pass isLibraryLoadOk");
			initMsg = "{\"code\":20014,\"msg\":\"动态库加载成功\"}";
		}

		return initMsg;
	}

	public static synchronized native void initIDCard(byte[] arrAuth, int length);

	public static synchronized native void idCardSetidcardAlignTime(int time);

	public static synchronized native int setFrame(float top, float bottom, float left, float right);

	public static synchronized native Image getIdCardImage(int type, int size);

	public static synchronized native int idCardDetect(int width, int height, byte[] frameData, int format, IDCard idCard);
}
