/*
 * Robolectric tests of the camera screen started from the launcher. The pager must get one page
 * per served filter, and a filter-fetched broadcast must rebuild it. The flip button must
 * alternate between the front and back cameras that AppHost registers, and back and cross must
 * close the screen. Without a server the screen must stay open and empty. Each test sets the
 * device up itself, and tearDown stops the server.
 */
package com.welmevan.cyanideandhappiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.welmevan.cyanideandhappiness.activities.FilterCameraActivity;
import com.welmevan.cyanideandhappiness.adapter.FilterPagerAdapter;
import com.welmevan.cyanideandhappiness.camera.CFPCameraPreview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * The wait expects two filters with pictures, the number the served folder yields in these
     * tests.
     */
    private Activity launchWithFilters() throws Exception {
        AppHost.setUpDevice(true);
        Activity camera = AppHost.launch().get();
        AppHost.idleUntilFiltersLoaded(camera, 2);
        return camera;
    }

    private static PagerAdapter adapter(Activity camera) {
        return ((ViewPager) camera.findViewById(R.id.viewpager)).getAdapter();
    }

    @Test
    public void launcherShowsOnePagePerServedFilter() throws Exception {
        Activity camera = launchWithFilters();
        assertTrue(camera instanceof FilterCameraActivity);
        FilterPagerAdapter pager = (FilterPagerAdapter) adapter(camera);
        // Page 0 must show a still picture and page 1 an animated GIF, both loaded through Glide.
        assertTrue(pager.imageViewArrayList.get(0).getDrawable() instanceof GlideBitmapDrawable);
        assertTrue(pager.imageViewArrayList.get(1).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void filterFetchedBroadcastRebuildsPager() throws Exception {
        Activity camera = launchWithFilters();
        PagerAdapter before = adapter(camera);
        LocalBroadcastManager.getInstance(camera).sendBroadcast(new Intent(FilterCameraActivity.FILTER_FETCHED_B));
        shadowOf(Looper.getMainLooper()).idle();
        // A new adapter object proves that the pager was rebuilt and not merely refreshed.
        assertNotSame(before, adapter(camera));
        assertEquals(2, adapter(camera).getCount());
    }

    @Test
    public void flipSwitchesBetweenCameras() throws Exception {
        Activity camera = launchWithFilters();
        CFPCameraPreview preview = (CFPCameraPreview) camera.findViewById(R.id.surfaceView);
        // The front camera, id 0 in AppHost, is opened first, and each click flips to the other
        // id.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.flip_camera_imageview).performClick();
        assertFalse(preview.frontCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.flip_camera_imageview).performClick();
        assertTrue(preview.frontCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void backAndCrossCloseTheScreen() throws Exception {
        Activity camera = launchWithFilters();
        camera.findViewById(R.id.backImageView).performClick();
        assertTrue(camera.isFinishing());
        // The first activity is already finishing, so the cross is tried on a fresh launch.
        camera = AppHost.launch().get();
        camera.findViewById(R.id.cross_imageview).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void serverThatDoesNotAnswerLeavesScreenOpenWithoutFilters() throws Exception {
        AppHost.setUpDevice(false);
        Activity camera = AppHost.launch().get();
        // About half a second of polling gives the screen time to react to the missing server
        // before the checks.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(camera.isFinishing());
        assertEquals(0, adapter(camera).getCount());
        // No dialog may be on screen: either none was made or the latest one is hidden.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
