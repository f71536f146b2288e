/*
 * Receives the raw response text of one network request.
 */
package com.velletix.idverification.interf;

/**
 * 网络请求的应答：服务端返回的内容，网络异常时为 CompareUtils.isNetError 认得的标记
 */
public interface ResponseCallback {

    void responseResult(String result);
}
