/*
 * Posts a share record to the server's share endpoint on a new thread. The body is a JSON object
 * with id, filter and category, sent through FilterTask.request. The response text goes to
 * onSucess and any exception to onFail. The callback may be null; when given, it runs on the
 * worker thread, not the main thread.
 */
package com.welmevan.cyanideandhappiness.server;

import android.content.Context;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.interfaces.ServerCallBack;

import org.json.JSONObject;

import java.net.URL;

/**
 * Records a share of a server moji or filter on the app's server.
 */
public class ItemShared {

    public static void itemShared(final Context context, final String id, final boolean isFilter, final String category, final ServerCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject().put("id", id).put("filter", isFilter).put("category", category);
                    String response = FilterTask.request(new URL(new URL(context.getString(R.string.server_url)), "share"), body.toString());
                    if (callBack != null) {
                        callBack.onSucess(response);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onFail(e);
                    }
                }
            }
        }).start();
    }
}
