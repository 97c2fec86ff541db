/*
 * Builds the share list and answers three per-app questions used when sharing: whether content
 * goes to the camera roll, whether it goes out as video, and whether that video loops. Instagram
 * and WhatsApp are matched by package name.
 */
package com.welmevan.cyanideandhappiness.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.sharing.ShareAppItem;

import java.util.ArrayList;

/**
 * The share targets and the rules for how each one takes GIF content.
 */
public class ShareUtil {

    public static final String SAVE = "Save";
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String WHATSAPP = "com.whatsapp";

    /**
     * "Save" first, then every installed app that takes ACTION_SEND of an image (of a GIF for
     * GIF content).
     */
    public static void updateShareList(Activity activity, ArrayList<ShareAppItem> list, boolean isGif) {
        PackageManager packageManager = activity.getPackageManager();
        // The list is cleared first, so calling again refreshes it instead of appending
        // duplicates.
        list.clear();
        // The Save row has an empty package name, so the package rules never match it.
        list.add(new ShareAppItem(SAVE, "", activity.getResources().getDrawable(R.drawable.save_icon)));
        Intent send = new Intent(Intent.ACTION_SEND).setType(isGif ? "image/gif" : "image/*");
        // Adds one row per matching activity, in PackageManager's order; an app with two matching
        // activities appears twice.
        for (ResolveInfo info : packageManager.queryIntentActivities(send, 0)) {
            list.add(new ShareAppItem(info.loadLabel(packageManager).toString(),
                    info.activityInfo.packageName, info.loadIcon(packageManager)));
        }
    }

    /**
     * Instagram takes no shared file here: the content goes to the camera roll for it.
     */
    public static boolean isSaveToCameraRoll(ShareAppItem item) {
        // Save is recognized by comparing SAVE with getShareAppImage(), and Instagram by its
        // package.
        return SAVE.equals(item.getShareAppImage()) || INSTAGRAM.equals(item.getPackageName());
    }

    /**
     * Apps that play a video but not an animated GIF get a video.
     */
    public static boolean isShareVideo(ShareAppItem item) {
        return INSTAGRAM.equals(item.getPackageName()) || WHATSAPP.equals(item.getPackageName());
    }

    /**
     * Instagram wants a longer video than one pass of a GIF, so the frames loop.
     */
    public static boolean isVideoLoop(ShareAppItem item) {
        return INSTAGRAM.equals(item.getPackageName());
    }
}
