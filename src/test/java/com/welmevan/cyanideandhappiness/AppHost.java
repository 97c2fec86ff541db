package com.welmevan.cyanideandhappiness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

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

    public static ServerStandIn server;

    public static void setUpDevice(boolean withServer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmileMore.getFilterList().clear();
        SmileMore.isFloatingIconMode = false;
        AttachmentUtil.targetPackage = null;
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCameraStandIn.setPicture(Files.readAllBytes(new File(ServerStandIn.DEMO, "selfie.jpg").toPath()));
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
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the pager holds the given number of filters, each with its picture loaded. */
    public static void idleUntilFiltersLoaded(final Activity activity, final int count) throws Exception {
        idleUntil(() -> {
            FilterPagerAdapter adapter = (FilterPagerAdapter) ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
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
