/*
 * Decodes every GIF frame, optionally lays each over a background and shrinks it for messaging,
 * then encodes the list as a GIF or as an MP4. In the MP4, frame repeats follow the GIF delays.
 * The output path is either a timestamped camera-roll file or a per-moji file in the sharing
 * folder. A filter moji's GIF path is the one GenerateAndWriteFilterGif writes, and that class
 * reuses readFrames and writeGif. All work runs in doInBackground, and any exception ends it with
 * null.
 */
package com.welmevan.cyanideandhappiness.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.welmevan.cyanideandhappiness.model.AppFileManager;
import com.welmevan.cyanideandhappiness.model.CFPMoji;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the frames of a GIF as a GIF file or an MP4 video, in the sharing folder or the camera
 * roll, and ends with that file (null when writing failed).
 */
public class CFPWriteGif extends AsyncTask<Void, Void, File> {

    public enum GIF_SHARE_FROM {Collegefootball_FLoatingICON, collegefootball_APP}

    /**
     * Output video rate in frames per second; it also turns GIF delays into frame counts.
     */
    private static final int VIDEO_FPS = 10;
    /**
     * How many times the whole frame list is encoded when videoLoop is set.
     */
    private static final int VIDEO_LOOPS = 3;
    /**
     * Longest side, in pixels, that a frame may keep when resizeForMessaging is set.
     */
    private static final int MESSAGING_MAX_SIDE = 320;

    private final GifDecoder decoder;
    private final boolean shareVideo;
    private final boolean saveToCameraRoll;
    private final boolean videoLoop;
    private final CFPMoji moji;
    private final Bitmap backgroundBitmap;
    private final boolean resizeForMessaging;

    public CFPWriteGif(Context context, GifDecoder decoder, byte[] gifData, ImageView imageView, boolean shareVideo, boolean saveToCameraRoll, boolean videoLoop, GIF_SHARE_FROM shareFrom, CFPMoji moji, Bitmap backgroundBitmap) {
        this(context, decoder, gifData, imageView, shareVideo, saveToCameraRoll, videoLoop, shareFrom, moji, backgroundBitmap, false);
    }

    public CFPWriteGif(Context context, GifDecoder decoder, byte[] gifData, ImageView imageView, boolean shareVideo, boolean saveToCameraRoll, boolean videoLoop, GIF_SHARE_FROM shareFrom, CFPMoji moji, Bitmap backgroundBitmap, boolean resizeForMessaging) {
        this.decoder = decoder;
        this.shareVideo = shareVideo;
        this.saveToCameraRoll = saveToCameraRoll;
        this.videoLoop = videoLoop;
        this.moji = moji;
        this.backgroundBitmap = backgroundBitmap;
        this.resizeForMessaging = resizeForMessaging;
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            List<Bitmap> frames = readFrames(decoder);
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                if (backgroundBitmap != null) {
                    // The background is stretched to the frame's size and made mutable, then the
                    // frame is drawn on top, so transparent GIF pixels show the background.
                    Bitmap behind = Bitmap.createScaledBitmap(backgroundBitmap, frame.getWidth(), frame.getHeight(), true).copy(Bitmap.Config.ARGB_8888, true);
                    new Canvas(behind).drawBitmap(frame, 0, 0, null);
                    frame = behind;
                }
                // Example: a 640×480 frame gives scale 0.5 and becomes 320×240. A 200×100 frame
                // gives 1.6 and is left as it is, since frames are never enlarged.
                float scale = (float) MESSAGING_MAX_SIDE / Math.max(frame.getWidth(), frame.getHeight());
                if (resizeForMessaging && scale < 1) {
                    frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
                }
                frames.set(i, frame);
            }
            String extension = shareVideo ? ".mp4" : ".gif";
            // Camera-roll names carry the current time in milliseconds, so each save is a new
            // file. Otherwise getFile picks a fixed path that later runs overwrite.
            File file = saveToCameraRoll ? new File(AppUtil.getCameraRollFolder(), "GIF_" + System.currentTimeMillis() + extension) : getFile(moji, shareVideo);
            if (shareVideo) {
                writeVideo(file, frames, decoder, videoLoop ? VIDEO_LOOPS : 1);
            } else {
                writeGif(file, frames, decoder);
            }
            return file;
        } catch (Exception e) {
            // A failure in decoding, drawing or writing ends the task with null, which callers
            // must treat as no file.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every frame of the GIF that the decoder has read, from the first, as mutable copies.
     */
    static List<Bitmap> readFrames(GifDecoder decoder) {
        List<Bitmap> frames = new ArrayList<Bitmap>();
        // Rewinding first makes the list start at frame 0 whatever the decoder showed before.
        // advance must precede each getNextFrame, and a GIF with no frames gives an empty list.
        decoder.resetFrameIndex();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            frames.add(decoder.getNextFrame().copy(Bitmap.Config.ARGB_8888, true));
        }
        return frames;
    }

    /**
     * Writes the frames as an endlessly repeating GIF with the decoder's frame delays and returns
     * the file's bytes.
     */
    static byte[] writeGif(File file, List<Bitmap> frames, GifDecoder decoder) throws IOException {
        // The whole GIF is built in memory first, so the same bytes can be both written to the
        // file and returned.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(bytes);
        encoder.setRepeat(0);
        for (int i = 0; i < frames.size(); i++) {
            // Delay i is read from the decoder, so the list must keep the decoder's frame order
            // and count.
            encoder.setDelay(decoder.getDelay(i));
            encoder.addFrame(frames.get(i));
        }
        encoder.finish();
        byte[] gif = bytes.toByteArray();
        FileOutputStream out = new FileOutputStream(file);
        out.write(gif);
        out.close();
        return gif;
    }

    private static void writeVideo(File file, List<Bitmap> frames, GifDecoder decoder, int loops) throws IOException {
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, VIDEO_FPS);
        // Sizes are rounded down to even numbers, e.g. 321×241 becomes 320×240. Every frame is
        // scaled to the first frame's size, and an empty list throws here.
        int width = frames.get(0).getWidth() & ~1;
        int height = frames.get(0).getHeight() & ~1;
        int[] pixels = new int[width * height];
        for (int loop = 0; loop < loops; loop++) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap.createScaledBitmap(frames.get(i), width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
                Picture picture = Picture.create(width, height, ColorSpace.RGB);
                byte[] rgb = picture.getPlaneData(0);
                for (int p = 0; p < pixels.length; p++) {
                    // Each 0–255 channel is shifted into the signed range −128..127, so 255
                    // becomes 127 and 0 becomes −128.
                    rgb[3 * p] = (byte) (((pixels[p] >> 16) & 0xFF) - 128);
                    rgb[3 * p + 1] = (byte) (((pixels[p] >> 8) & 0xFF) - 128);
                    rgb[3 * p + 2] = (byte) ((pixels[p] & 0xFF) - 128);
                }
                // A GIF frame lasts its delay; the video repeats it for as many of its frames.
                for (int n = Math.max(1, Math.round(decoder.getDelay(i) * VIDEO_FPS / 1000f)); n > 0; n--) {
                    // A 150 ms delay gives round(1.5) = 2 copies. A 30 ms delay gives round(0.3) =
                    // 0, raised to 1 so that no frame is dropped.
                    encoder.encodeNativeFrame(picture);
                }
            }
        }
        encoder.finish();
    }

    /**
     * A filter moji's GIF is the one written for the current capture.
     */
    private static File getFile(CFPMoji moji, boolean isVideo) {
        // Only the GIFs of filter mojis use filter.gif; a filter moji's video still gets its own
        // moji_<id>.mp4.
        if (moji.isFilter() && !isVideo) {
            return GenerateAndWriteFilterGif.getFile();
        }
        return new File(AppFileManager.getFolder(AppFileManager.FileType.SHARING), "moji_" + moji.getmId() + (isVideo ? ".mp4" : ".gif"));
    }

    public static boolean getFileExistForMoji(CFPMoji moji, boolean isVideo) {
        return getFile(moji, isVideo).exists();
    }

    public static File getFileForMoji(CFPMoji moji) {
        return getFile(moji, false);
    }
}
