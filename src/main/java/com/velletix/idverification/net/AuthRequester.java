/*
 * Each public request method only names its JSON fields and its base URL, then delegates to post.
 * The license, two-factor and OCR requests take their base from ConfigUrls.getRequestUrl; the
 * liveness requests take a base url from the caller. post builds the body on the caller's thread
 * and queues send on ThreadManager. The callback then receives whatever send returned, on that
 * worker thread. Both a non-2xx status and an IOException come back as
 * CompareUtils.CODE_NET_ERROR, so callers cannot tell the two apart.
 */
package com.velletix.idverification.net;

import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.utils.CompareUtils;
import com.velletix.idverification.utils.Loggers;
import com.velletix.idverification.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 认证服务端的请求：每个请求是一个 JSON 对象，POST 到服务地址加接口路径，在后台线程发出；
 * 应答通过 ResponseCallback 在后台线程返回，网络异常时返回 CompareUtils.CODE_NET_ERROR
 */
public class AuthRequester {

    /**
     * Each path is appended to the base URL by plain concatenation, with no separator added, so
     * any slash between them has to end the base URL.
     */
    private static final String PATH_LICENSE = "license/check";
    private static final String PATH_AUTH_TWO = "auth/two";
    private static final String PATH_BIOPSY = "liveness/biopsy";
    private static final String PATH_ACTIVE_LIVENESS = "liveness/active";
    private static final String PATH_PASSIVE_LIVENESS = "liveness/passive";
    private static final String PATH_OCR_CARD = "ocr/card";
    private static final String PATH_OCR_PHOTO = "ocr/photo";

    /**
     * Used for both the connect timeout and the read timeout. When either expires, the resulting
     * IOException is reported as CODE_NET_ERROR.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * license 校验
     */
    public static void requestLicense(String memberId, String terminalId, String license, String packageName,
                                      ResponseCallback callback) {
        post(ConfigUrls.getRequestUrl(), PATH_LICENSE, callback,
                "memberId", memberId, "terminalId", terminalId, "license", license, "packageName", packageName);
    }

    /**
     * 身份二要素核验(姓名和身份证号)
     */
    public static void requestAuthTwo(String memberId, String terminalId, String license, String bizNo, String reqTime,
                                      String serviceCode, String idNo, String idName, String certType, String productCode,
                                      String packageName, ResponseCallback callback) {
        post(ConfigUrls.getRequestUrl(), PATH_AUTH_TWO, callback,
                "memberId", memberId, "terminalId", terminalId, "license", license, "bizNo", bizNo,
                "reqTime", reqTime, "serviceCode", serviceCode, "idNo", idNo, "idName", idName,
                "certType", certType, "productCode", productCode, "packageName", packageName);
    }

    /**
     * 图片活体检测
     */
    public static void requestBiopsy(String memberId, String terminalId, String license, String url, String reqTime,
                                     String serviceCode, String idNo, String idName, String detectData, String facePhoto,
                                     String packageName, ResponseCallback callback) {
        // Unlike the license, two-factor and OCR requests, this one and the other liveness
        // requests post to the url argument instead of ConfigUrls.getRequestUrl().
        post(url, PATH_BIOPSY, callback,
                "memberId", memberId, "terminalId", terminalId, "license", license, "reqTime", reqTime,
                "serviceCode", serviceCode, "idNo", idNo, "idName", idName, "detectData", detectData,
                "facePhoto", facePhoto, "packageName", packageName);
    }

    /**
     * 有源人像比对：活体照片与姓名、身份证号比对
     */
    public static void requestActiveLiveness(String memberId, String terminalId, String license, String url, String reqTime,
                                             String serviceCode, String idNo, String idName, String facePhoto,
                                             String packageName, ResponseCallback callback) {
        post(url, PATH_ACTIVE_LIVENESS, callback,
                "memberId", memberId, "terminalId", terminalId, "license", license, "reqTime", reqTime,
                "serviceCode", serviceCode, "idNo", idNo, "idName", idName, "facePhoto", facePhoto,
                "packageName", packageName);
    }

    /**
     * 无源人像比对：活体照片与证件照比对
     */
    public static void requestPassiveLiveness(String memberId, String terminalId, String license, String url, String reqTime,
                                              String serviceCode, String facePhoto, String ocrPhoto, String flag,
                                              String packageName, ResponseCallback callback) {
        // This request has no idNo or idName. It sends the live facePhoto together with ocrPhoto,
        // and flag is passed through unchanged.
        post(url, PATH_PASSIVE_LIVENESS, callback,
                "memberId", memberId, "terminalId", terminalId, "license", license, "reqTime", reqTime,
                "serviceCode", serviceCode, "facePhoto", facePhoto, "ocrPhoto", ocrPhoto, "flag", flag,
                "packageName", packageName);
    }

    /**
     * 联网识别扫描检测到的身份证图片
     */
    public static void requestIdCardCheck(String memberId, String terminalId, String license, String photo,
                                          String reqTime, String productType, String idName, String idNo,
                                          String packageName, ResponseCallback callback) {
        post(ConfigUrls.getRequestUrl(), PATH_OCR_CARD, callback,
                "memberId", memberId, "terminalId", terminalId, "license", license, "photo", photo,
                "reqTime", reqTime, "productType", productType, "idName", idName, "idNo", idNo,
                "packageName", packageName);
    }

    /**
     * 识别手动拍摄的身份证照片，side 为 "front" 或 "back"
     */
    public static void requestPhotoCheck(String memberId, String terminalId, String license, String bizNo,
                                         String reqTime, String productType, String side, String photo,
                                         String packageName, ResponseCallback callback) {
        // bizNo carries the transId that XYOCR.checkPhotoInfo passes in.
        post(ConfigUrls.getRequestUrl(), PATH_OCR_PHOTO, callback,
                "memberId", memberId, "terminalId", terminalId, "license", license, "bizNo", bizNo,
                "reqTime", reqTime, "productType", productType, "side", side, "photo", photo,
                "packageName", packageName);
    }

    /**
     * keyValues 依次为键和值
     */
    public static void post(final String url, final String path, final ResponseCallback callback, String... keyValues) {
        // The body is built on the caller's thread, so the varargs are fully read before post
        // returns; only the network call runs later on the worker.
        final JSONObject body = new JSONObject();
        try {
            // Pairs are read as a key at an even index and its value at the next index. An
            // odd-length array loses its last key: for example, 5 items give 2 fields and
            // keyValues[4] is ignored.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Storing a null value removes the key, so a null argument leaves that field out
                // of the body instead of sending JSON null.
                body.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            Loggers.e(e);
        }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the ThreadManager worker. send catches IOException itself, so result is
                // either the response body or CODE_NET_ERROR.
                String result = send(url + path, body.toString());
                // With a null callback the request is fire-and-forget and its result is discarded.
                if (callback != null) {
                    callback.responseResult(result);
                }
            }
        });
    }

    /**
     * Performs one blocking POST. It returns the response body decoded as UTF-8 on a 2xx status
     * and CODE_NET_ERROR otherwise.
     */
    private static String send(String address, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // Encoded as UTF-8 to match the charset declared in Content-Type just above.
            out.write(json.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any status outside 200–299, for example 404 or 500, is reported the same way as a
            // connection failure, and the error body is never read.
            if (status < 200 || status >= 300) {
                Loggers.e("request " + address + " failed: HTTP " + status);
                return CompareUtils.CODE_NET_ERROR;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at end of stream. The whole body is
            // kept in memory before it is decoded.
            byte[] bytes = new byte[4096];
            for (int n; (n = in.read(bytes)) != -1; ) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response header names.
            return buffer.toString("UTF-8");
        } catch (IOException e) {
            Loggers.e(e);
            return CompareUtils.CODE_NET_ERROR;
        } finally {
            // Runs on every path, including the early return for an HTTP error and the IOException
            // path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
