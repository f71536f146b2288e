package com.uzmap.pkg.uzcore;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the hybrid-app host's web view: the host cannot be had here. It holds the activity
 * the modules run in and the app's feature configuration (feature name, then key and value).
 */
public class UZWebView {

    private final Activity activity;
    private final Map<String, Map<String, String>> features;

    public UZWebView(Activity activity, Map<String, Map<String, String>> features) {
        this.activity = activity;
        this.features = features == null ? new HashMap<String, Map<String, String>>() : features;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getFeatureValue(String feature, String key) {
        Map<String, String> values = features.get(feature);
        return values == null ? null : values.get(key);
    }
}
