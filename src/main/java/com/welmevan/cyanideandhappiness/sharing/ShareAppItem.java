/*
 * Immutable share target: a label, a package name and an icon.
 */
package com.welmevan.cyanideandhappiness.sharing;

import android.graphics.drawable.Drawable;

/**
 * A share target: an app that takes the content, or "Save" for the camera roll.
 */
public class ShareAppItem {

    /**
     * Shown as the row label, and also compared with ShareUtil.SAVE to choose saving over sending.
     */
    private final String shareAppImage;
    /**
     * Passed to Intent.setPackage, so the send goes only to this app.
     */
    private final String packageName;
    private final Drawable icon;

    public ShareAppItem(String shareAppImage, String packageName, Drawable icon) {
        this.shareAppImage = shareAppImage;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getShareAppImage() {
        return shareAppImage;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
