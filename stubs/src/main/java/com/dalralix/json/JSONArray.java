// Stand-in for the maker's JSON library: a read-only JSON array on org.json.
package com.dalralix.json;

public class JSONArray {

    private final org.json.JSONArray array;

    public JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    /** The element as text, or null for a JSON null. */
    public String getString(int index) {
        return array.isNull(index) ? null : array.get(index).toString();
    }
}
