/*
 * Holds state shared across screens for the life of the process. The filter list is static, so
 * FilterTask and every screen see the same list. The bitmaps, drawable and GIF bytes are instance
 * fields: one screen sets them and a later one reads them through BaseActivity's reference. None
 * of this is saved, so it is empty again after the process restarts.
 */
package com.welmevan.cyanideandhappiness.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welmevan.cyanideandhappiness.model.Filter;

import java.util.ArrayList;

/**
 * The application: holds the fetched filters and hands the captured picture, its drawable and
 * its GIF bytes from the camera screen to the share screen.
 */
public class SmileMore extends Application {

    public static boolean isFloatingIconMode;
    /**
     * getFilterList hands out this live list, not a copy. FilterTask clears and refills it on the
     * main thread, and any caller that changes it changes it for everyone.
     */
    private static final ArrayList<Filter> filterList = new ArrayList<Filter>();

    /**
     * The setters store references only, so recycling a bitmap elsewhere also affects what the
     * getters later return.
     */
    private Bitmap takeSelfieBitmap;
    private Drawable shareMojiDrawable;
    private Bitmap shareMojiAppBitmap;
    private byte[] shareMojiGifResource;
    private Bitmap mActivityImage;
    private int requestCode;

    public static ArrayList<Filter> getFilterList() {
        return filterList;
    }

    public Bitmap getTakeSelfieBitmap() {
        return takeSelfieBitmap;
    }

    public void setTakeSelfieBitmap(Bitmap takeSelfieBitmap) {
        this.takeSelfieBitmap = takeSelfieBitmap;
    }

    public Drawable getShareMojiDrawable() {
        return shareMojiDrawable;
    }

    public void setShareMojiDrawable(Drawable shareMojiDrawable) {
        this.shareMojiDrawable = shareMojiDrawable;
    }

    public Bitmap getShareMojiAppBitmap() {
        return shareMojiAppBitmap;
    }

    public void setShareMojiAppBitmap(Bitmap shareMojiAppBitmap) {
        this.shareMojiAppBitmap = shareMojiAppBitmap;
    }

    public byte[] getShareMojiGifResource() {
        return shareMojiGifResource;
    }

    public void setShareMojiGifResource(byte[] shareMojiGifResource) {
        this.shareMojiGifResource = shareMojiGifResource;
    }

    public void setmActivityImage(Bitmap mActivityImage) {
        this.mActivityImage = mActivityImage;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
