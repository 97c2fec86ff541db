/*
 * Static helpers shared by the screens. They cover screen sizes and dp conversion, spinner dialogs
 * and storage permission checks. They also do MediaStore path lookup, EXIF rotation and Glide
 * memory trimming, and write bitmaps as PNG or JPEG to the camera roll or an AppFileManager
 * folder. Every bitmap writer ends in writeBitmap, which returns the file or null, so callers test
 * for null instead of catching exceptions.
 */
package com.welmevan.cyanideandhappiness.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.activities.CFPMojiShareAppActivity;
import com.welmevan.cyanideandhappiness.animation.AnimatorBase;
import com.welmevan.cyanideandhappiness.animation.SpinnerBeatAnimator;
import com.welmevan.cyanideandhappiness.animation.SpinnerRadarAnimator;
import com.welmevan.cyanideandhappiness.app.AppTheme;
import com.welmevan.cyanideandhappiness.app.SmileMore;
import com.welmevan.cyanideandhappiness.model.AppFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtil {

    public static void setHeaderTitleFont(Activity activity) {
        // The activity's layout must contain R.id.header_title; otherwise findViewById returns
        // null and setTypeface throws NullPointerException.
        TextView title = (TextView) activity.findViewById(R.id.header_title);
        title.setTypeface(AppTheme.getFontForMojiFieldType(activity, AppTheme.FontType.HeaderFont));
    }

    public static boolean deviceHaveFrontCamera(Context context) {
        // Reports the declared hardware feature only; it neither opens nor reserves a camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static int getScreenHeightInPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Point getScreenDimension(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isAndroidMOrGreater() {
        // Runtime permissions and Activity.requestPermissions exist from API 23 on, which is what
        // this check gates.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 100 dp at density 2.625 is 262.5, which rounds to 263.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The largest size with the actual size's aspect ratio that fits inside the bounds.
     */
    public static Point aspectFitSizeForActualSize(Point actual, Point bounds) {
        // The smaller ratio wins so neither side overflows. For 400x300 in 200x200 the ratios are
        // 0.5 and 0.667, so the scale is 0.5 and the result 200x150.
        float scale = Math.min((float) bounds.x / actual.x, (float) bounds.y / actual.y);
        return new Point(Math.round(actual.x * scale), Math.round(actual.y * scale));
    }

    public static Point scalingFactor(Context context, int width, int height) {
        // Converts a width and height given in dp to pixels: 50x20 dp at density 2 gives 100x40.
        return new Point(dpToPx(context, width), dpToPx(context, height));
    }

    public static Dialog progressDialog(Activity activity) {
        return spinnerDialog(activity, new SpinnerRadarAnimator(activity));
    }

    public static Dialog filterDialog(Activity activity) {
        return spinnerDialog(activity, new SpinnerBeatAnimator(activity));
    }

    /**
     * A dialog that shows only the spinner, running while the dialog shows.
     */
    private static Dialog spinnerDialog(Activity activity, final AnimatorBase spinner) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps don't close it; the caller must dismiss
        // it or the spinner stays up.
        dialog.setCancelable(false);
        dialog.setContentView(spinner, new ViewGroup.LayoutParams(dpToPx(activity, 100), dpToPx(activity, 100)));
        // A transparent window background means only the spinner shows, with no dialog frame
        // behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The animation starts only once the window is shown and stops on dismiss, so it
                // never runs while nothing is visible.
                spinner.showProgress();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                spinner.hideProgress();
            }
        });
        return dialog;
    }

    public static boolean isExternalStoragePermissonGiven(Activity activity) {
        // Below API 23 this reflects the manifest grant; from 23 on, the runtime grant.
        return activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openExternalStoragePermissonIfNotGiven(Activity activity) {
        // Does nothing below API 23 or when permission is already granted. The user's answer
        // arrives in the activity's onRequestPermissionsResult with
        // CFPMojiShareAppActivity.WRITE_PERMISSON_REQUSET_CODE.
        if (isAndroidMOrGreater() && !isExternalStoragePermissonGiven(activity)) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CFPMojiShareAppActivity.WRITE_PERMISSON_REQUSET_CODE);
        }
    }

    public static boolean isWritePermissonGiven() {
        // Tests whether the storage root can be written right now, which is a different question
        // from whether the permission was granted.
        return Environment.getExternalStorageDirectory().canWrite();
    }

    public static void openWritePermissonDialogIfNeeded(Activity activity) {
        openExternalStoragePermissonIfNotGiven(activity);
    }

    public static void captureActivityImage(SmileMore app, Activity activity, View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException. ARGB_8888 takes 4 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        app.setmActivityImage(bitmap);
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // Asks the content resolver for the DATA column, the file path MediaStore holds for the
        // item.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            // A null cursor, or a result with no row, falls back to the URI's own path, so a file
            // URI still yields its path.
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    /**
     * Turns the picture upright as the file's EXIF orientation says.
     */
    public static Bitmap rotateImageIfRequired(Bitmap bitmap, String path) throws IOException {
        // A file with no orientation tag reads as normal.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            // No rotation returns the same instance, not a copy.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 rotation swaps width and height, and filter true smooths the result. The
        // source bitmap is not recycled, so the caller owns both.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void clearMemoryIfNeeded(Context context) {
        Runtime runtime = Runtime.getRuntime();
        // Clears once used heap passes 80% of the maximum: with a 256 MB limit, 210 MB used
        // exceeds 204.8 MB and triggers it. Glide's clearMemory must be called on the main thread.
        if (runtime.totalMemory() - runtime.freeMemory() > runtime.maxMemory() * 0.8) {
            Glide.get(context).clearMemory();
        }
    }

    public static File getCameraRollFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        return folder;
    }

    public static File saveBitmapToCameraRoll(Context context, Bitmap bitmap, String name) {
        // Always written as PNG; an existing file with the same name is overwritten.
        return writeBitmap(bitmap, new File(getCameraRollFolder(), name + ".png"), true);
    }

    /**
     * Writes the bitmap into the type's folder under the given name, or a new one when it is
     * empty; null when there is no bitmap or writing failed.
     */
    public static File convertBitmapToFile(Bitmap bitmap, String fileName, boolean isPng, AppFileManager.FileType type) {
        // fileName must not be null. An empty one becomes share_ plus the current time in
        // milliseconds, so two calls in the same millisecond write the same file.
        String name = fileName.isEmpty() ? "share_" + System.currentTimeMillis() : fileName;
        return writeBitmap(bitmap, new File(AppFileManager.getFolder(type), name + (isPng ? ".png" : ".jpg")), isPng);
    }

    public static File convertBitmapToFile(Context context, Bitmap bitmap, boolean isPng, boolean recycle, AppFileManager.FileType type) {
        // When recycle is set, the source bitmap is recycled even if writing failed, so the caller
        // must not draw it again.
        File file = convertBitmapToFile(bitmap, "", isPng, type);
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return file;
    }

    private static File writeBitmap(Bitmap bitmap, File file, boolean isPng) {
        // A null bitmap writes nothing and returns null.
        if (bitmap == null) {
            return null;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap centred on a white square, the shape that share targets show whole.
     */
    public static Bitmap getWhiteBackgroundBitmapWithResizeForShareable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The square's side is the longer edge: a 300x200 bitmap lands on a 300x300 square at (0,
        // 50).
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap shareable = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareable);
        // The white fill comes first, so transparent parts of the picture end up white rather than
        // transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, null);
        return shareable;
    }
}
