/*
 * Robolectric tests of CFPMojiShareAppActivity, the screen that hands a captured still, a gif or a
 * server moji on to other apps. setUp calls AppHost to prepare the device, install three share
 * targets and launch the camera activity, then waits for its filters. Each test turns a capture
 * from that camera into the intent that builds the share screen. The share helper taps a target,
 * waits for the started ACTION_SEND intent and consumes it. Tests feed that intent back with
 * receiveResult before tapping the same screen again, and tearDown clears AppHost's state after
 * every test.
 */
package com.welmevan.cyanideandhappiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.welmevan.cyanideandhappiness.activities.CFPMojiShareAppActivity;
import com.welmevan.cyanideandhappiness.app.SmileMore;
import com.welmevan.cyanideandhappiness.model.CFPMoji;
import com.welmevan.cyanideandhappiness.sharing.RegisteredMessagingApps;
import com.welmevan.cyanideandhappiness.util.BitmapUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.ShadowCameraStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {

    /**
     * A plain chat package. setUp also installs DEFAULT_MESSAGING and com.whatsapp, which the
     * tests expect to get an unwatermarked still and a video.
     */
    static final String CHAT = "com.example.chat";
    /**
     * Launched afresh in setUp. Captures are taken from it, and its SmileMore application holds
     * the bitmap and gif that the tests compare against.
     */
    Activity camera;

    @Before
    public void setUp() throws Exception {
        AppHost.setUpDevice(true);
        AppHost.installShareApps(CHAT, RegisteredMessagingApps.DEFAULT_MESSAGING, "com.whatsapp");
        camera = AppHost.launch().get();
        AppHost.idleUntilFiltersLoaded(camera, 2);
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * In the tests below, page 0 gives a still (they expect image/png) and page 1 gives a gif
     * (image/gif).
     */
    private Activity captureAndOpenShareScreen(int page) throws Exception {
        return Robolectric.buildActivity(CFPMojiShareAppActivity.class, AppHost.capture(camera, page)).setup().get();
    }

    /** Taps the target and waits until the share screen hands the file on; returns that intent. */
    private static Intent share(Activity share, String packageName) throws Exception {
        AppHost.tapShareTarget(share, packageName);
        // peekNextStartedActivity leaves the intent queued, so the wait ends as soon as one is
        // started. getNextStartedActivity then removes it, so a later call sees only its own
        // intent.
        AppHost.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(packageName, sent.getPackage());
        return sent;
    }

    private static File sharedFile(Intent sent) {
        // Takes the file path straight from the EXTRA_STREAM Uri, so it expects a file-style Uri
        // whose path is on this machine.
        return new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The bottom right pixel of the picture, centred on the shareable square. */
    private int cornerOfPicture(Intent sent) {
        Bitmap picture = ((SmileMore) camera.getApplication()).getShareMojiAppBitmap();
        Bitmap written = BitmapFactory.decodeFile(sharedFile(sent).getPath());
        // The written file is a square of the picture's longer side with the picture centred, so
        // the picture's last pixel is at ((side + width) / 2 - 1, (side + height) / 2 - 1), and -2
        // keeps one pixel inside it. For a 300x200 picture, side is 300 and the pixel read is
        // (298, 248).
        int side = Math.max(picture.getWidth(), picture.getHeight());
        return written.getPixel((side + picture.getWidth()) / 2 - 2, (side + picture.getHeight()) / 2 - 2);
    }

    @Test
    public void stillGoesWatermarkedToAppButNotToDefaultMessaging() throws Exception {
        Activity share = captureAndOpenShareScreen(0);
        Intent sent = share(share, CHAT);
        assertEquals("image/png", sent.getType());
        // The share to the chat app must carry the watermark colour in that corner.
        assertEquals(BitmapUtil.WATERMARK_COLOR, cornerOfPicture(sent));
        // The sent intent is fed back as the chat app's RESULT_OK result before the second tap.
        // The following share to DEFAULT_MESSAGING must then lack the watermark colour in the same
        // corner.
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, null);
        assertNotEquals(BitmapUtil.WATERMARK_COLOR, cornerOfPicture(share(share, RegisteredMessagingApps.DEFAULT_MESSAGING)));
    }

    @Test
    public void stillSaveWritesCameraRollAndMediaStore() throws Exception {
        Activity share = captureAndOpenShareScreen(0);
        // The target with an empty package is tapped to save. No intent is awaited; the check
        // reads the inserts recorded by the content resolver instead.
        AppHost.tapShareTarget(share, "");
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts = shadowOf(share.getContentResolver()).getInsertStatements();
        // The last insert is taken as the one made by this save. Its DATA column holds the written
        // file's path, which must lie under DCIM/Camera and decode as an image.
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());
        File saved = new File(row.getAsString(MediaStore.Images.Media.DATA));
        assertTrue(saved.getParent().endsWith("DCIM/Camera"));
        assertTrue(BitmapFactory.decodeFile(saved.getPath()) != null);
    }

    @Test
    public void gifGoesToAppAndLaterTapsReuseTheCapturesFile() throws Exception {
        Activity share = captureAndOpenShareScreen(1);
        Intent sent = share(share, CHAT);
        assertEquals("image/gif", sent.getType());
        GifDecoder decoder = new GifDecoder(null);
        // The first gif's bytes are kept to compare with a later capture, and the decoder must
        // find three frames in them.
        byte[] first = Files.readAllBytes(sharedFile(sent).toPath());
        decoder.read(first);
        assertEquals(3, decoder.getFrameCount());
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, null);
        // After the result, a second tap to the same app must hand on the same file rather than a
        // new one.
        assertEquals(sharedFile(sent), sharedFile(share(share, CHAT)));

        Bitmap other = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        other.eraseColor(0xFF5E35B1);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        other.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShadowCameraStandIn.setPicture(jpeg.toByteArray());
        // A fresh capture on page 1 opens a new share screen. Its shared bytes must differ from
        // the first gif and equal the gif the application now holds.
        byte[] next = Files.readAllBytes(sharedFile(share(captureAndOpenShareScreen(1), CHAT)).toPath());
        assertFalse(java.util.Arrays.equals(first, next));
        assertArrayEquals(next, ((SmileMore) camera.getApplication()).getShareMojiGifResource());
    }

    @Test
    public void gifGoesAsVideoWhileThePopupShows() throws Exception {
        Activity share = captureAndOpenShareScreen(1);
        // The first tap to com.whatsapp must leave the popup showing the generating_video text.
        // share then taps again and waits for the intent, after which the popup must be gone.
        AppHost.tapShareTarget(share, "com.whatsapp");
        assertEquals(View.VISIBLE, share.findViewById(R.id.popupLayout).getVisibility());
        assertEquals(share.getString(R.string.generating_video), ((TextView) share.findViewById(R.id.popupTextView)).getText().toString());
        Intent sent = share(share, "com.whatsapp");
        assertEquals("video/mp4", sent.getType());
        byte[] video = Files.readAllBytes(sharedFile(sent).toPath());
        // An MP4 file starts with a box whose four-byte size is followed by its type, ftyp, so
        // bytes 4 to 7 must read ftyp.
        assertEquals("ftyp", new String(video, 4, 4, "US-ASCII"));
        assertEquals(View.GONE, share.findViewById(R.id.popupLayout).getVisibility());
    }

    @Test
    public void serverMojiLoadsFromItsUrlAndItsShareIsRecorded() throws Exception {
        // A server moji with id m7 whose url points at still.png under server_url. The app bitmap
        // is set from the demo file before the screen opens.
        CFPMoji moji = new CFPMoji(new JSONObject().put("id", "m7").put("url", camera.getString(R.string.server_url) + "still.png"), false);
        ((SmileMore) camera.getApplication()).setShareMojiAppBitmap(BitmapFactory.decodeFile("stubs/demo/still.png"));
        Intent open = new Intent(camera, CFPMojiShareAppActivity.class)
                .putExtra(CFPMojiShareAppActivity.MOJI_OBJECT_KEY, moji)
                .putExtra(CFPMojiShareAppActivity.IS_USER_CREATED, false);
        Activity share = Robolectric.buildActivity(CFPMojiShareAppActivity.class, open).setup().get();
        // Sharing starts only once the image view has a drawable, that is, once the moji has
        // loaded.
        AppHost.idleUntil(() -> ((android.widget.ImageView) share.findViewById(R.id.emoji_ImageView)).getDrawable() != null);
        share(share, CHAT);
        // The share is recorded asynchronously. The test waits for the server's shares list to
        // fill, then reads the id from the first posted JSON body.
        AppHost.idleUntil(() -> !AppHost.server.shares.isEmpty());
        assertEquals("m7", new JSONObject(AppHost.server.shares.get(0)).getString("id"));
    }

    @Test
    public void crossClosesBothScreensAndBackReturnsOk() throws Exception {
        Intent open = AppHost.capture(camera, 0);
        Activity share = Robolectric.buildActivity(CFPMojiShareAppActivity.class, open).setup().get();
        share.findViewById(R.id.cross_imageview).performClick();
        assertTrue(share.isFinishing());
        // The cross finishes the screen with result code 15. Fed to the camera as the result for
        // this intent, that code must make the camera finish too.
        assertEquals(15, shadowOf(share).getResultCode());
        shadowOf(camera).receiveResult(open, 15, null);
        assertTrue(camera.isFinishing());

        // A second share screen built from the same intent checks that back finishes with
        // RESULT_OK instead.
        share = Robolectric.buildActivity(CFPMojiShareAppActivity.class, open).setup().get();
        share.findViewById(R.id.backImageView).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }
}
