/*
 * Wraps a filter's JSON object and reads url and aspect from it on every call, so changes to that
 * object show through.
 */
package com.welmevan.cyanideandhappiness.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One filter picture or GIF from the server's list; mId is its position in that list.
 */
public class Filter {

    private final int mId;
    private final JSONObject json;

    public Filter(int id, JSONObject json) {
        this.mId = id;
        this.json = json;
    }

    public int getmId() {
        return mId;
    }

    public String getImgUrl() {
        return json.optString("url");
    }

    public boolean isAspect() {
        return json.optBoolean("aspect");
    }

    /**
     * The JSON needs an id key, or CFPMoji's constructor throws JSONException.
     */
    public CFPMoji filterToMoji() throws JSONException {
        return new CFPMoji(json, true);
    }
}
