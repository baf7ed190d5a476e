// Stand-in for the maker's JSON library: a JSON object on org.json, built or parsed from text, that can keep its keys in insertion order and answers null for a missing key.
package com.dalralix.json;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject {

    private final Map<String, Object> map;

    public JSONObject(boolean ordered) {
        map = ordered ? new LinkedHashMap<String, Object>() : new HashMap<String, Object>();
    }

    /** Parses a JSON object text; top-level keys keep their written order when ordered is true. */
    public JSONObject(String text, boolean ordered) throws ParseException {
        this(ordered);
        org.json.JSONTokener tokener = new org.json.JSONTokener(text);
        try {
            if (tokener.nextClean() != '{') {
                throw tokener.syntaxError("A JSON object text must begin with '{'");
            }
            char c = tokener.nextClean();
            while (c != '}') {
                tokener.back();
                String key = tokener.nextValue().toString();
                if (tokener.nextClean() != ':') {
                    throw tokener.syntaxError("Expected a ':' after a key");
                }
                Object value = tokener.nextValue();
                map.put(key, value == org.json.JSONObject.NULL ? null : value);
                c = tokener.nextClean();
                if (c == ',') {
                    c = tokener.nextClean();
                } else if (c != '}') {
                    throw tokener.syntaxError("Expected a ',' or '}'");
                }
            }
        } catch (org.json.JSONException e) {
            ParseException parseException = new ParseException(e.getMessage(), 0);
            parseException.initCause(e);
            throw parseException;
        }
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    /** The value as text, or null when the key is missing. */
    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    /** A null value removes the key. */
    public JSONObject put(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    /** The value, or null when the key is missing. */
    public Object get(String key) {
        return map.get(key);
    }

    /** The object under the key, or null when the key is missing or holds no object. */
    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (!(value instanceof org.json.JSONObject)) {
            return value instanceof JSONObject ? (JSONObject) value : null;
        }
        org.json.JSONObject nested = (org.json.JSONObject) value;
        JSONObject result = new JSONObject(false);
        for (String name : nested.keySet()) {
            result.put(name, nested.isNull(name) ? null : nested.get(name));
        }
        return result;
    }

    /** The array under the key, or null when the key is missing or holds no array. */
    public JSONArray optJSONArray(String key) {
        Object value = map.get(key);
        return value instanceof org.json.JSONArray ? new JSONArray((org.json.JSONArray) value) : null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (text.length() > 1) {
                text.append(',');
            }
            text.append(org.json.JSONObject.quote(entry.getKey())).append(':').append(org.json.JSONObject.valueToString(entry.getValue()));
        }
        return text.append('}').toString();
    }
}
