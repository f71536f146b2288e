package com.velletix.idverification.config;

/**
 * The SDK's settings for one verification: the server it talks to and what the flow carries.
 */
public class ConfigUrls {

    private static String requestUrl = "https://idverification.velletix.example/";

    /**
     * The verification server's base URL, ending with '/'.
     */
    public static String getRequestUrl() {
        return requestUrl;
    }

    public static void setRequestUrl(String url) {
        requestUrl = url.endsWith("/") ? url : url + "/";
    }
}
