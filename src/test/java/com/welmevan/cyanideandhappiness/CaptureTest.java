/*
 * Robolectric tests of capturing from the camera screen with both served filters loaded. A still
 * capture must open the share screen with a composite bitmap, and a GIF capture must write
 * filter.gif, which the share screen animates. In floating-icon mode both must go straight to the
 * target app. Two more tests call FilterCameraActivity's cropping and compositing directly with
 * solid-colour bitmaps, so results are checked pixel by pixel, which needs the native graphics
 * mode.
 */
package com.welmevan.cyanideandhappiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.welmevan.cyanideandhappiness.activities.CFPMojiShareAppActivity;
import com.welmevan.cyanideandhappiness.activities.FilterCameraActivity;
import com.welmevan.cyanideandhappiness.app.SmileMore;
import com.welmevan.cyanideandhappiness.model.Filter;
import com.welmevan.cyanideandhappiness.util.GenerateAndWriteFilterGif;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    /**
     * Distinct solid colours let the pixel checks tell the filter from the capture.
     */
    static final int RED = Color.parseColor("#E53935");
    static final int GREEN = Color.parseColor("#43A047");

    Activity camera;

    @Before
    public void setUp() throws Exception {
        AppHost.setUpDevice(true);
        camera = AppHost.launch().get();
        AppHost.idleUntilFiltersLoaded(camera, 2);
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    static boolean near(int expected, int actual) {
        // Each channel must differ by less than 24, and alpha is ignored. For RED's red channel of
        // 229, that allows 206 to 252.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    @Test
    public void stillCaptureOpensShareScreenWithComposite() throws Exception {
        Intent intent = AppHost.capture(camera, 0);
        assertEquals(CFPMojiShareAppActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(CFPMojiShareAppActivity.IS_USER_CREATED, false));
        Bitmap composite = ((SmileMore) camera.getApplication()).getTakeSelfieBitmap();
        View preview = camera.findViewById(R.id.surfaceView);
        // The expected size comes from cropping a blank 480×640 bitmap with the same preview and
        // bar sizes the screen has. The composite must be 0.4 of that crop, e.g. a 1200×1050 crop
        // gives 480×420.
        Bitmap crop = FilterCameraActivity.getCroppedOrignalBitmap(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), camera,
                preview.getHeight(), preview.getWidth(), camera.findViewById(R.id.bottom_layout).getHeight(), camera.findViewById(R.id.header_layout).getHeight());
        assertEquals(Math.round(crop.getWidth() * 0.4f), composite.getWidth());
        assertEquals(Math.round(crop.getHeight() * 0.4f), composite.getHeight());
        assertTrue(near(RED, composite.getPixel(composite.getWidth() / 2, composite.getHeight() / 2)));
        assertTrue(near(GREEN, composite.getPixel(1, 1)));

        Activity share = Robolectric.buildActivity(CFPMojiShareAppActivity.class, intent).setup().get();
        // The share screen must show the same bitmap the application holds.
        assertEquals(composite, ((android.graphics.drawable.BitmapDrawable) ((ImageView) share.findViewById(R.id.emoji_ImageView)).getDrawable()).getBitmap());
    }

    @Test
    public void gifCaptureWritesGifAndShareScreenAnimatesIt() throws Exception {
        Intent intent = AppHost.capture(camera, 1);
        GifDecoder decoder = new GifDecoder(null);
        // Reads the file from disk, so the check covers what was written rather than what the task
        // returned.
        decoder.read(Files.readAllBytes(GenerateAndWriteFilterGif.getFile().toPath()));
        assertEquals(3, decoder.getFrameCount());
        Activity share = Robolectric.buildActivity(CFPMojiShareAppActivity.class, intent).setup().get();
        assertTrue(((ImageView) share.findViewById(R.id.gifImageView)).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void floatingModeSendsStillAndGifToTargetApp() throws Exception {
        // With floating mode set, a capture produces an ACTION_SEND to the target app instead of
        // opening the share screen.
        SmileMore.isFloatingIconMode = true;
        Intent still = AppHost.capture(camera, 0);
        assertEquals(Intent.ACTION_SEND, still.getAction());
        assertEquals("image/png", still.getType());
        // The still's URI must point at an existing file, written before sending.
        assertTrue(new File(((Uri) still.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
        Intent gif = AppHost.capture(camera, 1);
        assertEquals("image/gif", gif.getType());
        // The GIF is sent from filter.gif itself, so its type is image/gif by its extension.
        assertEquals(GenerateAndWriteFilterGif.getFile().getPath(), ((Uri) gif.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void cropFollowsCommentExample() {
        Bitmap capture = Bitmap.createBitmap(1200, 2000, Bitmap.Config.ARGB_8888);
        capture.eraseColor(GREEN);
        // A single RED pixel marks row 400 of the capture. Finding it at (0, 0) shows that the
        // crop starts at row 400 and column 0 and keeps the full 1200 width.
        capture.setPixel(0, 400, RED);
        // Arguments: preview height 1000, preview width 800, bottom offset 200, top offset 100.
        Bitmap crop = FilterCameraActivity.getCroppedOrignalBitmap(capture, camera, 1000, 800, 200, 100);
        assertEquals(1200, crop.getWidth());
        assertEquals(1050, crop.getHeight());
        assertEquals(RED, crop.getPixel(0, 0));
    }

    @Test
    public void aspectFilterIsCentredAndFillFilterCoversAll() throws Exception {
        Bitmap capture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        capture.eraseColor(GREEN);
        Bitmap filter = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        filter.eraseColor(RED);
        Bitmap aspect = FilterCameraActivity.getFilterAppliedBitmap(capture, filter, camera, 100, 200, true, new Filter(0, new JSONObject().put("aspect", true)), 0, 0);
        // The checks fit the 50×50 filter scaled to the 100-pixel height and centred, covering
        // about x 50 to 150, while both side strips stay GREEN.
        assertEquals(RED, aspect.getPixel(51, 50));
        assertEquals(RED, aspect.getPixel(148, 50));
        assertEquals(GREEN, aspect.getPixel(48, 50));
        assertEquals(GREEN, aspect.getPixel(152, 50));
        // Without the aspect key the filter covers the whole capture.
        Bitmap fill = FilterCameraActivity.getFilterAppliedBitmap(capture, filter, camera, 100, 200, true, new Filter(0, new JSONObject()), 0, 0);
        assertEquals(RED, fill.getPixel(1, 1));
        // The input capture must stay unchanged, so the result is a new bitmap.
        assertEquals(GREEN, capture.getPixel(1, 1));
    }
}
