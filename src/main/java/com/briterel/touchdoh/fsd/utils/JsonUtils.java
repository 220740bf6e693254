/*
 * Walks an org.json tree recursively. jsonToMap and jsonToList hand each value to toJava, which
 * sends objects and arrays back into them and returns anything else as it is. The result holds
 * only maps, lists and leaf values.
 */
package com.briterel.touchdoh.fsd.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts org.json values to plain Java maps and lists.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Nested objects become maps and arrays become lists, at any depth.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static List<Object> jsonToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
        }
        return list;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) return jsonToMap((JSONObject) value);
        if (value instanceof JSONArray) return jsonToList((JSONArray) value);
        // Strings, numbers, booleans and JSONObject.NULL pass through unchanged; JSONObject.NULL
        // is not a JSONObject, so it stays as that marker and does not become Java null.
        return value;
    }
}
