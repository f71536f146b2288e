package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stand-in for the hybrid-app host's call context: the host cannot be had here. It carries JS's
 * parameters in and keeps the answer sent back, so that the caller can read it.
 */
public class UZModuleContext {

    private final JSONObject params;
    private JSONObject result;
    private boolean finished;

    public UZModuleContext(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String defaultValue) {
        return params.optString(name, defaultValue);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    public void success(JSONObject result, boolean finished) {
        this.result = result;
        this.finished = finished;
    }

    public JSONObject getResult() {
        return result;
    }

    public boolean isFinished() {
        return finished;
    }
}
