/*
 * Robolectric tests of the spinner animators, the dialogs that host them and the app's fonts, each
 * run on a plain Activity. Animators are checked through their public fields. startsWhileShowing
 * attaches a listener, shows and then dismisses the dialog with the main looper idled after each
 * step, and reports whether the animator ever started. The font test measures a fixed text to tell
 * typefaces apart.
 */
package com.welmevan.cyanideandhappiness.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.app.AppTheme;
import com.welmevan.cyanideandhappiness.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void radarShowsAndHidesAndSizesByItsParams() {
        SpinnerRadarAnimator radar = new SpinnerRadarAnimator(activity);
        radar.showProgress();
        // showProgress must make the layout visible and start both the scale and alpha animators;
        // hideProgress must hide the layout and stop both.
        assertEquals(View.VISIBLE, radar.relativeLayoutProgress.getVisibility());
        assertTrue(radar.animateProgressScaleX.isStarted() && radar.animateProgressAlpha.isStarted());
        radar.hideProgress();
        assertEquals(View.GONE, radar.relativeLayoutProgress.getVisibility());
        assertFalse(radar.animateProgressScaleX.isStarted() || radar.animateProgressAlpha.isStarted());

        // setParams(true) gives the small sizes: background 40 dp, circle 37 dp and custom
        // progress 25 dp. setParams(false) widens the circle to 50 dp.
        radar.setParams(true);
        assertEquals(AppUtil.dpToPx(activity, 40), radar.imageViewBackground.getLayoutParams().width);
        assertEquals(AppUtil.dpToPx(activity, 37), radar.imageViewCircle.getLayoutParams().width);
        assertEquals(AppUtil.dpToPx(activity, 25), radar.imageViewCustomProgress.getLayoutParams().width);
        radar.setParams(false);
        assertEquals(AppUtil.dpToPx(activity, 50), radar.imageViewCircle.getLayoutParams().width);
    }

    /** Shows the dialog and returns whether the animator started; then dismisses it. */
    private static boolean startsWhileShowing(Dialog dialog, android.animation.Animator animator) {
        // A one-element array, so that the anonymous listener can set the flag.
        final boolean[] started = {false};
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                started[0] = true;
            }
        });
        dialog.show();
        // Idling runs the work that show posts to the main looper, so any animator start happens
        // before the flag is read. The second idle lets the dismiss work run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return started[0];
    }

    @Test
    public void dialogsRunTheirSpinnersWhileShowing() {
        Dialog filterDialog = AppUtil.filterDialog(activity);
        // The SpinnerBeatAnimator is reached as the parent of its icon view in the dialog's
        // layout.
        SpinnerBeatAnimator beat = (SpinnerBeatAnimator) filterDialog.findViewById(R.id.imageViewAnimateIcon).getParent();
        assertTrue(startsWhileShowing(filterDialog, beat.scaleX));
        // After dismissal, the beat animator's icon must be gone, and likewise the radar's layout
        // below.
        assertEquals(View.GONE, beat.imageViewAnimateIcon.getVisibility());

        Dialog progressDialog = AppUtil.progressDialog(activity);
        SpinnerRadarAnimator radar = (SpinnerRadarAnimator) progressDialog.findViewById(R.id.relativeLayoutProgress).getParent();
        assertTrue(startsWhileShowing(progressDialog, radar.animateProgressAlpha));
        assertEquals(View.GONE, radar.relativeLayoutProgress.getVisibility());
    }

    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        return paint.measureText("Header font 123");
    }

    @Test
    public void everyFontRoleLoadsAndTheHeaderGetsItsOwnFile() {
        // Each font role is loaded in turn, so the test fails if any of them throws.
        for (AppTheme.FontType type : AppTheme.FontType.values()) {
            AppTheme.getFontForMojiFieldType(activity, type);
        }
        activity.setContentView(R.layout.cfpmoji_share_activity);
        // A Typeface made from an asset is a different object from the header's, so the widths of
        // a fixed text are compared. The header's width must match creabbb.ttf to within 0.01 and
        // differ from roboto_regular.ttf.
        AppUtil.setHeaderTitleFont(activity);
        float header = width(((TextView) activity.findViewById(R.id.header_title)).getTypeface());
        assertEquals(width(Typeface.createFromAsset(activity.getAssets(), "fonts/creabbb.ttf")), header, 0.01f);
        assertNotEquals(width(Typeface.createFromAsset(activity.getAssets(), "fonts/roboto_regular.ttf")), header, 0.01f);
    }
}
