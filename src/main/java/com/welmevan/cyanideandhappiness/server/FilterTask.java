/*
 * Loads the filter list on a background thread and publishes it on the main thread. A cached
 * non-empty list is returned at once unless force is set. Otherwise filters.json is fetched from
 * the server URL, and each entry's url is made absolute. The filters are numbered by array
 * position and replace the cached list, followed by onSucess and a FILTER_FETCHED_B broadcast.
 * request is the HTTP helper shared with ItemShared.
 */
package com.welmevan.cyanideandhappiness.server;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.activities.FilterCameraActivity;
import com.welmevan.cyanideandhappiness.app.SmileMore;
import com.welmevan.cyanideandhappiness.interfaces.ServerCallBack;
import com.welmevan.cyanideandhappiness.model.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the filter list from the app's server into SmileMore.getFilterList().
 */
public class FilterTask {

    public static void getFilterIfNeeded(final Context context, final ServerCallBack callBack, boolean force) {
        // A cached answer calls onSucess synchronously on the caller's thread, before this method
        // returns.
        if (!force && !SmileMore.getFilterList().isEmpty()) {
            callBack.onSucess(SmileMore.getFilterList());
            return;
        }
        // A main-looper handler, so the list swap, the callback and the broadcast all happen on
        // the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL base = new URL(context.getString(R.string.server_url));
                    // filters.json resolves against the base like a relative link. A base path
                    // ending in a slash gets it appended; otherwise it replaces the last path
                    // segment.
                    JSONArray array = new JSONArray(request(new URL(base, "filters.json"), null));
                    final ArrayList<Filter> filters = new ArrayList<Filter>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // Relative image URLs become absolute the same way, and an entry whose url
                        // is already absolute keeps it. The JSON object is changed in place, so
                        // Filter later returns the absolute URL.
                        json.put("url", new URL(base, json.getString("url")).toString());
                        // The id is the array index, which FilterPagerAdapter uses as a list
                        // position.
                        filters.add(new Filter(i, json));
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling happen in one main-thread task, so no
                            // main-thread reader sees a half-filled list. When fetches overlap,
                            // the last one to post wins.
                            SmileMore.getFilterList().clear();
                            SmileMore.getFilterList().addAll(filters);
                            callBack.onSucess(filters);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(FilterCameraActivity.FILTER_FETCHED_B));
                        }
                    });
                } catch (Exception e) {
                    // Any failure lands here: network, HTTP status or bad JSON. onFail runs on
                    // this worker thread, not the main thread, and the cached list stays as it
                    // was.
                    callBack.onFail(e);
                }
            }
        }).start();
    }

    /**
     * GETs the URL, or POSTs the body when there is one, and returns the response text.
     */
    static String request(URL url, String postBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connecting waits at most 5 seconds and each read 10; after that a
        // SocketTimeoutException, which is an IOException, is thrown.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            // With a body the request becomes a POST with a JSON content type; without one it
            // stays a GET.
            if (postBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            // Any status outside 200–299 throws: 404 / 100 is 4 and fails, while 204 / 100 is 2
            // and passes with an empty body.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Runs both on success and when any exception leaves the try block.
            connection.disconnect();
        }
    }
}
