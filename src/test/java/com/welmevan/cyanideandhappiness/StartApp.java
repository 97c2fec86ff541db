/*
 * Starts the camera activity as a single Robolectric test on a 360x720 dp screen and waits for its
 * filters. It then draws the content view's first child into a bitmap and writes it to
 * target/start-screen.png, printing the file's path and the pager's filter count for whoever runs
 * it.
 */
package com.welmevan.cyanideandhappiness;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric: run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void start() throws Exception {
        AppHost.setUpDevice(true);
        Activity activity = AppHost.launch().get();
        AppHost.idleUntilFiltersLoaded(activity, 2);
        // The first child of android.R.id.content is the root of the activity's own layout, so the
        // picture covers the app's screen without the window decor.
        View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // there or the FileOutputStream throws. The absolute path is printed.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        System.out.println("Filters in the pager: " + ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
