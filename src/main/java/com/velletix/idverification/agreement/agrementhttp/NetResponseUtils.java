package com.velletix.idverification.agreement.agrementhttp;

import com.velletix.idverification.agreement.agrementhttp.interf.NetResponseListener;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.utils.Loggers;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 协议的网络请求：查询协议、上报签署。每个请求在子线程中 POST 一个 JSON 到
 * {@link ConfigUrls#getRequestUrl()}，应答内容交给监听者，失败时为 "-1".
 */
public class NetResponseUtils {

    private static final String TAG = "NetResponseUtils";
    private static final String PATH_SEARCH = "agreement/search";
    private static final String PATH_SAVE = "agreement/save";
    private static final String NET_ERROR = "-1";

    /**
     * 查询产品需要签署的协议.
     */
    public static void requestAgrementSearch(String memberId, String packageName, String functionCode,
                                             String subProductType, NetResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("memberId", memberId);
            body.put("packageName", packageName);
            body.put("productFunctionCode", functionCode);
            body.put("productSubCode", subProductType);
        } catch (Exception e) {
            Loggers.e(e);
        }
        post(PATH_SEARCH, body, listener);
    }

    /**
     * 上报协议的签署状态.
     */
    public static void requestSaveAgrement(String deviceId, String functionCode, String subProductType,
                                           String signStatus, String memberId, NetResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceId);
            body.put("productFunctionCode", functionCode);
            body.put("productSubCode", subProductType);
            body.put("signStatus", signStatus);
            body.put("memberId", memberId);
        } catch (Exception e) {
            Loggers.e(e);
        }
        post(PATH_SAVE, body, listener);
    }

    private static void post(final String path, final JSONObject body, final NetResponseListener listener) {
        final String url = ConfigUrls.getRequestUrl() + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = NET_ERROR;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        result = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    Loggers.e(TAG, "post " + path + ": " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (listener != null) {
                    listener.responseResult(result);
                }
            }
        }).start();
    }
}
