/*
 * Builds the two agreement requests and hands each to AuthRequester.post with the base URL, a path
 * constant and the request fields as alternating name and value arguments. Both public methods
 * wrap the caller's NetResponseListener through answer, so the reply string reaches the listener
 * unchanged. The class keeps no state of its own. The base URL is read from ConfigUrls on every
 * call, so a later setRequestUrl affects the next request.
 */
package com.velletix.idverification.agreement.agrementhttp;

import com.velletix.idverification.agreement.agrementhttp.interf.NetResponseListener;
import com.velletix.idverification.config.ConfigUrls;
import com.velletix.idverification.interf.ResponseCallback;
import com.velletix.idverification.net.AuthRequester;

/**
 * 协议的网络请求：查询协议、上报签署。经 {@link AuthRequester} 在子线程中 POST 一个 JSON 到
 * {@link ConfigUrls#getRequestUrl()}，应答内容交给监听者，失败时为 "-1".
 */
public class NetResponseUtils {

    /**
     * Relative paths passed next to the base URL, which ConfigUrls keeps ending in '/'.
     */
    private static final String PATH_SEARCH = "agreement/search";
    private static final String PATH_SAVE = "agreement/save";

    /**
     * 查询产品需要签署的协议.
     */
    public static void requestAgrementSearch(String memberId, String packageName, String functionCode,
                                             String subProductType, NetResponseListener listener) {
        // The function and sub-product codes are sent under the server's field names
        // productFunctionCode and productSubCode, not the parameter names.
        AuthRequester.post(ConfigUrls.getRequestUrl(), PATH_SEARCH, answer(listener), "memberId", memberId,
                "packageName", packageName, "productFunctionCode", functionCode, "productSubCode", subProductType);
    }

    /**
     * 上报协议的签署状态.
     */
    public static void requestSaveAgrement(String deviceId, String functionCode, String subProductType,
                                           String signStatus, String memberId, NetResponseListener listener) {
        AuthRequester.post(ConfigUrls.getRequestUrl(), PATH_SAVE, answer(listener), "deviceId", deviceId,
                "productFunctionCode", functionCode, "productSubCode", subProductType, "signStatus", signStatus,
                "memberId", memberId);
    }

    /**
     * A null listener gives a null callback, so no wrapper is built that would dereference a
     * missing listener when the reply comes.
     */
    private static ResponseCallback answer(final NetResponseListener listener) {
        return listener == null ? null : new ResponseCallback() {
            @Override
            public void responseResult(String result) {
                listener.responseResult(result);
            }
        };
    }
}
