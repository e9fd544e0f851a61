package com.torlevia.cmarccompany.icscamera.model;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the compatibility JSON: {"default":["key=value",...], "<Build.MODEL>":["key=value",...]}.
 */
public class ParameterParser {

    /**
     * The list named by this device's model wins, else "default"; with neither the array is empty.
     * Malformed JSON throws, so ICSInitializer falls back to its asset copy.
     */
    public String[] initMyParameter(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONArray options = root.optJSONArray(Build.MODEL);
        if (options == null) options = root.optJSONArray("default");
        if (options == null) return new String[0];

        String[] parameter = new String[options.length()];
        for (int i = 0; i < options.length(); i++) {
            parameter[i] = options.getString(i);
        }
        return parameter;
    }
}
