/*
 * Serializable model of one shareable item, built from a JSON object, with a flag for whether it
 * came from a filter.
 */
package com.welmevan.cyanideandhappiness.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A piece of content to share: a filter capture or a moji from the server.
 */
public class CFPMoji implements Serializable {

    private final String mId;
    private final String imgUrl;
    private final String localPath;
    private final boolean aspect;
    private final boolean filter;
    private boolean gif;

    public CFPMoji(JSONObject json, boolean isFilter) throws JSONException {
        // id and url are required, and getString throws JSONException if either is missing.
        // localPath defaults to null, which makes isLocal false; aspect and gif default to false.
        mId = json.getString("id");
        imgUrl = json.getString("url");
        localPath = json.optString("localPath", null);
        aspect = json.optBoolean("aspect");
        gif = json.optBoolean("gif");
        filter = isFilter;
    }

    public String getmId() {
        return mId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isLocal() {
        return localPath != null;
    }

    public boolean isAspect() {
        return aspect;
    }

    public boolean isFilter() {
        return filter;
    }

    public boolean isGif() {
        return gif;
    }

    /**
     * gif is the only field that can change after construction.
     */
    public void setGif(boolean gif) {
        this.gif = gif;
    }
}
