/*
 * Crops the capture once, composites it with each decoded filter frame through
 * FilterCameraActivity, and encodes the frames with CFPWriteGif.writeGif. The result goes to the
 * fixed filter.gif path in the sharing folder. resultBytes holds the written GIF's bytes after
 * success and stays null after a failure, so read it only once the task has finished.
 */
package com.welmevan.cyanideandhappiness.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.welmevan.cyanideandhappiness.activities.FilterCameraActivity;
import com.welmevan.cyanideandhappiness.model.AppFileManager;
import com.welmevan.cyanideandhappiness.model.Filter;

import java.io.File;
import java.util.List;

/**
 * Lays every frame of a GIF filter over the cropped capture and writes the result as an animated
 * GIF to getFile(); ends with that file, or null when writing failed.
 */
public class GenerateAndWriteFilterGif extends AsyncTask<Void, Void, File> {

    public byte[] resultBytes;
    private final Activity activity;
    private final GifDecoder decoder;
    private final Bitmap selfieBitmap;
    private final int cameraPreviewHeight;
    private final int cameraPreviewWidth;
    private final Filter filter;
    private final int bottomExtraOffset;
    private final int topExtraOffset;

    public GenerateAndWriteFilterGif(Activity activity, GifDecoder decoder, Bitmap selfieBitmap, int cameraPreviewHeight, int cameraPreviewWidth, Filter filter, int bottomExtraOffset, int topExtraOffset) {
        this.activity = activity;
        this.decoder = decoder;
        this.selfieBitmap = selfieBitmap;
        this.cameraPreviewHeight = cameraPreviewHeight;
        this.cameraPreviewWidth = cameraPreviewWidth;
        this.filter = filter;
        this.bottomExtraOffset = bottomExtraOffset;
        this.topExtraOffset = topExtraOffset;
    }

    public static File getFile() {
        // The name is fixed, so every run overwrites the previous filter GIF. CFPWriteGif.getFile
        // hands out this same path for filter mojis.
        return new File(AppFileManager.getFolder(AppFileManager.FileType.SHARING), "filter.gif");
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            // Cropping happens once, before the loop, since every frame reuses the same cropped
            // capture.
            Bitmap cropped = FilterCameraActivity.getCroppedOrignalBitmap(selfieBitmap, activity, cameraPreviewHeight, cameraPreviewWidth, bottomExtraOffset, topExtraOffset);
            List<Bitmap> frames = CFPWriteGif.readFrames(decoder);
            for (int i = 0; i < frames.size(); i++) {
                frames.set(i, FilterCameraActivity.getFilterAppliedBitmap(cropped, frames.get(i), activity, cameraPreviewHeight, cameraPreviewWidth, true, filter, bottomExtraOffset, topExtraOffset));
            }
            File file = getFile();
            // Frame delays come from the same decoder, so the output keeps the filter's timing.
            resultBytes = CFPWriteGif.writeGif(file, frames, decoder);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
