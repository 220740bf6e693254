/*
 * Turns an object into a map of its fields by serializing it with Gson and re-reading the JSON
 * through JsonUtils.jsonToMap.
 */
package com.briterel.touchdoh.fsd.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils working with Java-beans.
 */
public final class BeanUtils {
    private BeanUtils() {
    }

    public static Map<String, Object> asMap(Object bean) {
        Map<String, Object> out = null;

        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(bean);

        try {
            // Only objects that Gson writes as a JSON object parse here; a plain string or number
            // throws, which is logged below, and null is returned.
            JSONObject jsonObject = new JSONObject(json);
            out = JsonUtils.jsonToMap(jsonObject);
        } catch (JSONException e) {
            Log.d(BeanUtils.class.getSimpleName(), e.getMessage());
        }

        return out;
    }
}
