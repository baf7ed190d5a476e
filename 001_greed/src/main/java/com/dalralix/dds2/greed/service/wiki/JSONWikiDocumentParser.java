/*
 * Reads a wiki document's title, content and version from a JSON response whose fields sit under
 * data, then attributes. Parsing happens once in the constructor, so the getters only return
 * stored values. When data or attributes is absent, all three stay null.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.json.JSONArray;
import com.dalralix.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONWikiDocumentParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(JSONWikiDocumentParser.class);

    protected static final String JSON_KEY_DATA = "data";
    protected static final String JSON_KEY_ATTR = "attributes";
    protected static final String JSON_KEY_TITLE = "title";
    protected static final String JSON_KEY_TAGS = "tags";
    protected static final String JSON_KEY_CONTENT = "content";

    private String title;

    private String version;
    private String content;

    public JSONWikiDocumentParser(JSONObject jsonResponse) {
        parse(jsonResponse);
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    private void parse(JSONObject jsonResponse) {
        final JSONObject data = jsonResponse.getJSONObject(JSON_KEY_DATA);
        if (data != null) {
            final JSONObject attributes = data.getJSONObject(JSON_KEY_ATTR);
            if (attributes != null) {
                title = attributes.getString(JSON_KEY_TITLE);
                content = attributes.getString(JSON_KEY_CONTENT);
                // A missing or empty tags array leaves version null.
                final JSONArray tagsArray = attributes.optJSONArray(JSON_KEY_TAGS);
                if (tagsArray != null && tagsArray.length() > 0) {
                    // Only the first tag counts as the version; tags ["a","b"] give version "a".
                    version = tagsArray.getString(0);
                }
            }
        }
    }
}
