/*
 * Draws a solid WATERMARK_COLOR rectangle onto a mutable copy and leaves the input bitmap
 * unchanged.
 */
package com.welmevan.cyanideandhappiness.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtil {

    /** The watermark's colour; a plain mark stands in for the app's logo. */
    public static final int WATERMARK_COLOR = 0xFF263238;

    /**
     * A copy of the bitmap with the watermark in its bottom right corner, a fifth of its width
     * and a twentieth of its height.
     */
    public static Bitmap getWaterMarkedBitmap(Bitmap bitmap) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // max(1, …) keeps the mark visible on small images: a 100×10 bitmap gets a 20×1 rectangle.
        // A 1000×800 bitmap gets one from (800,760) to (1000,800).
        int width = Math.max(1, marked.getWidth() / 5);
        int height = Math.max(1, marked.getHeight() / 20);
        Paint paint = new Paint();
        paint.setColor(WATERMARK_COLOR);
        new Canvas(marked).drawRect(marked.getWidth() - width, marked.getHeight() - height, marked.getWidth(), marked.getHeight(), paint);
        return marked;
    }
}
