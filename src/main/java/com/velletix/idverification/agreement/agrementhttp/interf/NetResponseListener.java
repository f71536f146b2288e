/*
 * Receives the raw reply string of an agreement request, as NetResponseUtils forwards it.
 */
package com.velletix.idverification.agreement.agrementhttp.interf;

/**
 * 协议请求的应答：服务器返回的内容，失败时为 "-1".
 */
public interface NetResponseListener {

    void responseResult(String result);
}
