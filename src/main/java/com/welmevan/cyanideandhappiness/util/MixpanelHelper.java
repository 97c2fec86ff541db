/*
 * Each event becomes one info line in the log under the tag MixpanelHelper. Background events add
 * " as GIF" when isGif is true.
 */
package com.welmevan.cyanideandhappiness.util;

import android.util.Log;

/**
 * Stand-in for the analytics service: each event is only logged, nothing goes over the network.
 */
public class MixpanelHelper {

    private static final String TAG = "MixpanelHelper";

    public static void sendContentSharedEvent(String target, String content) {
        Log.i(TAG, "Content shared to " + target + ": " + content);
    }

    public static void sendBackGroundSharedEvent(String target, boolean isGif) {
        Log.i(TAG, "Background shared to " + target + (isGif ? " as GIF" : ""));
    }
}
