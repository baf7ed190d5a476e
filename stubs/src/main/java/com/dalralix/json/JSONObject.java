// Stand-in for the maker's JSON library: a JSON object on org.json that can keep its keys in insertion order and answers null for a missing key.
package com.dalralix.json;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject {

    private final Map<String, Object> map;

    public JSONObject(boolean ordered) {
        map = ordered ? new LinkedHashMap<String, Object>() : new HashMap<String, Object>();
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
