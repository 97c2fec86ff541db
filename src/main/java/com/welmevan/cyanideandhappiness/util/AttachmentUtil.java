/*
 * Renders an ImageView's picture into a bitmap, optionally watermarks it, writes it to a sharing
 * file and sends that file with ACTION_SEND. The static targetPackage is shared state: every send
 * and needToShareVideoOnFloating read it, so it must be set before capture results arrive.
 */
package com.welmevan.cyanideandhappiness.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.welmevan.cyanideandhappiness.model.AppFileManager;
import com.welmevan.cyanideandhappiness.sharing.ShareAppItem;

import java.io.File;

/**
 * Sends the result of a capture straight to the app that the floating icon shares to.
 */
public class AttachmentUtil {

    /** The floating icon's target app; null sends to whichever app takes the content. */
    public static String targetPackage;

    public static void attachPictureFromImageView(Activity activity, ImageView imageView, boolean withWaterMark) {
        Drawable drawable = imageView.getDrawable();
        // Uses the drawable's intrinsic size. A drawable without one reports -1, and createBitmap
        // then throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        File file = AppUtil.convertBitmapToFile(withWaterMark ? BitmapUtil.getWaterMarkedBitmap(bitmap) : bitmap, "", true, AppFileManager.FileType.SHARING);
        openTargetApp(Uri.fromFile(file), activity, false);
    }

    public static boolean needToShareVideoOnFloating() {
        // Wraps the package alone in a ShareAppItem so that ShareUtil's package rule decides. A
        // null target is always false.
        return targetPackage != null && ShareUtil.isShareVideo(new ShareAppItem(null, targetPackage, null));
    }

    public static void openTargetApp(Uri uri, Activity activity, boolean isVideo) {
        // Picks video/mp4 for video. Otherwise the type is image/gif when the path ends in .gif
        // (as filter.gif does), else image/png.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(isVideo ? "video/mp4" : uri.getPath().endsWith(".gif") ? "image/gif" : "image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setPackage(targetPackage);
        activity.startActivity(intent);
    }
}
