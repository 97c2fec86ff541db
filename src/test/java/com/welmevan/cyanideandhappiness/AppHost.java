/*
 * Test helpers that prepare a Robolectric device, start the launcher activity and drive it. Setup
 * resets the app's static state, registers two cameras, grants permissions, feeds the camera a
 * picture and can serve filters with a ServerStandIn. The other methods pump the main looper until
 * a condition holds and simulate taps on the capture button and share rows. setUpDevice must run
 * before launch in each test, and tearDown stops any server it started.
 */
package com.welmevan.cyanideandhappiness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;

import com.welmevan.cyanideandhappiness.adapter.FilterPagerAdapter;
import com.welmevan.cyanideandhappiness.app.SmileMore;
import com.welmevan.cyanideandhappiness.util.AttachmentUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.ServerStandIn;
import standin.ShadowCameraStandIn;

/**
 * The host's part: a device with a front and a back camera, the server stand-in, and the app
 * started from its launcher activity.
 */
public class AppHost {

    /**
     * Set by setUpDevice; null when no server was asked for.
     */
    public static ServerStandIn server;

    public static void setUpDevice(boolean withServer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Static app state is reset so that each test starts the same way, whatever ran before it.
        SmileMore.getFilterList().clear();
        SmileMore.isFloatingIconMode = false;
        AttachmentUtil.targetPackage = null;
        ShadowCamera.clearCameraInfo();
        // Camera id 0 faces front with orientation 270 and id 1 faces back with 90; the flip test
        // relies on these ids.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCameraStandIn.setPicture(Files.readAllBytes(new File(ServerStandIn.DEMO, "selfie.jpg").toPath()));
        // Robolectric's MediaStore follows apps that target 29 and later; this app targets 23,
        // whose legacy storage takes any row, so the rows are only recorded.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // With false the field is null, which tearDown checks before stopping the server.
        server = withServer ? new ServerStandIn(app, ServerStandIn.DEMO) : null;
    }

    public static void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts the activity that the manifest names as launcher. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name so the test follows the manifest; setup() then runs
        // create, start and resume.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any wait, so one that already holds returns at once.
        // Each round sleeps 20 ms so background work can post, then runs the posted main-looper
        // tasks.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // After ten seconds without success the test fails with this error. Exceptions
                // thrown by the condition pass through unchanged.
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Shows the pager's page, taps camera_button and waits until the camera screen has started
     * the next screen (or the target app); returns that intent.
     */
    public static Intent capture(Activity camera, int page) throws Exception {
        // Empties the queue of started intents, so the intent returned below can only come from
        // this tap.
        while (shadowOf(camera).getNextStartedActivity() != null) {
            // drops what was started before, such as the permission request
        }
        ((android.support.v4.view.ViewPager) camera.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        camera.findViewById(R.id.camera_button).performClick();
        // peek waits without consuming the intent, which the next line then takes.
        idleUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        return shadowOf(camera).getNextStartedActivity();
    }

    /** Installs apps that take ACTION_SEND of images, as a device has them. */
    public static void installShareApps(String... packageNames) throws Exception {
        for (String packageName : packageNames) {
            android.content.ComponentName component = new android.content.ComponentName(packageName, packageName + ".Send");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("image/*");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** Taps the share list's row of the app with the given package ("" for Save). */
    public static void tapShareTarget(Activity share, String packageName) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) share.findViewById(R.id.recyclerView_ShareAppImagesList);
        java.util.ArrayList<com.welmevan.cyanideandhappiness.sharing.ShareAppItem> items = new java.util.ArrayList<>();
        // The position is found in a list built by the same rule as the screen's, which assumes
        // the screen built its list for non-GIF content. A package missing from it runs past the
        // end and throws.
        com.welmevan.cyanideandhappiness.util.ShareUtil.updateShareList(share, items, false);
        int position = 0;
        while (!items.get(position).getPackageName().equals(packageName)) {
            position++;
        }
        list.scrollToPosition(position);
        // Idling after the scroll lays the row out; otherwise findViewByPosition would return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View row = list.getLayoutManager().findViewByPosition(position);
        // Coordinates are the row's centre relative to the list, which is what the list's
        // dispatchTouchEvent expects. A down followed by an up 10 ms later makes a tap.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits until the pager holds the given number of filters, each with its picture loaded. */
    public static void idleUntilFiltersLoaded(final Activity activity, final int count) throws Exception {
        idleUntil(() -> {
            FilterPagerAdapter adapter = (FilterPagerAdapter) ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
            // The adapter may still be null here, which counts as not loaded.
            if (adapter == null || adapter.getCount() != count) {
                return false;
            }
            for (android.widget.ImageView imageView : adapter.imageViewArrayList) {
                if (imageView.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }
}
