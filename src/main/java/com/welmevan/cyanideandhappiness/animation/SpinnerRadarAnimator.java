/*
 * Draws a radar-style progress indicator. Each constructor inflates the radar_animation layout
 * into this view, keeps references to a container and three images, and builds three endless 1750
 * ms animators on the circle image. Running together, they grow the circle from normal to double
 * size while fading it from opaque to clear, then start over, which reads as a pulse spreading
 * outward. showProgress shows the container and starts all three animators; hideProgress hides it
 * and cancels them. setParams can be called afterward to resize the images for a compact or normal
 * slot.
 */
package com.welmevan.cyanideandhappiness.animation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.util.AppUtil;

public class SpinnerRadarAnimator extends AnimatorBase {

    ObjectAnimator animateProgressScaleX;
    ObjectAnimator animateProgressScaleY;
    ObjectAnimator animateProgressAlpha;

    ImageView imageViewBackground;
    ImageView imageViewCircle;
    ImageView imageViewCustomProgress;

    RelativeLayout relativeLayoutProgress;

    public SpinnerRadarAnimator(Context context) {
        super(context);
        setup();
    }

    public SpinnerRadarAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SpinnerRadarAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public SpinnerRadarAnimator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void initAnimators() {
        // One shared duration keeps scale and alpha in step, so the circle turns fully clear
        // exactly as it reaches double size; with the linear interpolator, at 875 ms it is at
        // scale 1.5 and alpha 0.5.
        final int DURATION = 1750;
        LinearInterpolator interpolator = new LinearInterpolator();

        // ofFloat widens the int values 1 and 2 to float. Because the default repeat mode
        // restarts, each cycle snaps back to scale 1 rather than shrinking back.
        animateProgressScaleX = ObjectAnimator.ofFloat(imageViewCircle, "scaleX", 1, 2);
        animateProgressScaleX.setDuration(DURATION);
        animateProgressScaleX.setRepeatCount(ObjectAnimator.INFINITE);
        animateProgressScaleX.setInterpolator(interpolator);

        animateProgressScaleY = ObjectAnimator.ofFloat(imageViewCircle, "scaleY", 1, 2);
        animateProgressScaleY.setDuration(DURATION);
        animateProgressScaleY.setRepeatCount(ObjectAnimator.INFINITE);
        animateProgressScaleY.setInterpolator(interpolator);

        animateProgressAlpha = ObjectAnimator.ofFloat(imageViewCircle, "alpha", 1, 0);
        animateProgressAlpha.setDuration(DURATION);
        animateProgressAlpha.setRepeatCount(ObjectAnimator.INFINITE);
        animateProgressAlpha.setInterpolator(interpolator);
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the findViewById lookups below search its newly added
        // children.
        View content = inflater.inflate(R.layout.radar_animation, this, true);

        relativeLayoutProgress = (RelativeLayout) content.findViewById(R.id.relativeLayoutProgress);
        imageViewBackground = (ImageView) content.findViewById(R.id.imageViewBackground);
        imageViewCircle = (ImageView) content.findViewById(R.id.imageViewCircle);
        imageViewCustomProgress = (ImageView) content.findViewById(R.id.imageViewCustomProgress);

        // This runs after imageViewCircle is assigned, because each ObjectAnimator binds to its
        // target when it is created.
        initAnimators();
    }

    @Override
    public void showProgress() {
        relativeLayoutProgress.setVisibility(VISIBLE);
        if(animateProgressScaleX != null) animateProgressScaleX.start();
        if(animateProgressScaleY != null) animateProgressScaleY.start();
        if(animateProgressAlpha != null) animateProgressAlpha.start();
    }

    @Override
    public void hideProgress() {
        relativeLayoutProgress.setVisibility(GONE);
        // After cancel, the circle keeps the scale and alpha it had reached; the next showProgress
        // starts again from scale 1 and alpha 1.
        if(animateProgressScaleX != null) animateProgressScaleX.cancel();
        if(animateProgressScaleY != null) animateProgressScaleY.cancel();
        if(animateProgressAlpha != null) animateProgressAlpha.cancel();
    }


    /**
     * Sizes the three images, all centered: 50, 50 and 35 dp normally, or 40, 37 and 25 dp when
     * compact.
     */
    public void setParams(boolean compact) {
        // Fresh params replace whatever the layout file gave these images, including any other
        // rules or margins.
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(AppUtil.dpToPx(getContext(), 50), AppUtil.dpToPx(getContext(), 50));
        // Centering all three images in the parent stacks them on one common center point.
        backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(AppUtil.dpToPx(getContext(), 50), AppUtil.dpToPx(getContext(), 50));
        circleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams customProgressParams = new RelativeLayout.LayoutParams(AppUtil.dpToPx(getContext(), 35), AppUtil.dpToPx(getContext(), 35));
        customProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        if (compact) {
            // Compact mode only overwrites the sizes, so the centering rules added above still
            // apply. The circle is 37 dp inside a 40 dp background here, while in normal mode both
            // are 50 dp.
            backgroundParams.width = AppUtil.dpToPx(getContext(), 40);
            backgroundParams.height = AppUtil.dpToPx(getContext(), 40);
            circleParams.width = AppUtil.dpToPx(getContext(), 37);
            circleParams.height = AppUtil.dpToPx(getContext(), 37);
            customProgressParams.width = AppUtil.dpToPx(getContext(), 25);
            customProgressParams.height = AppUtil.dpToPx(getContext(), 25);
        }

        // The animators scale the circle relative to its laid-out size, so after this call the
        // pulse still runs from 1 to 2 times the new size.
        imageViewBackground.setLayoutParams(backgroundParams);
        imageViewCircle.setLayoutParams(circleParams);
        imageViewCustomProgress.setLayoutParams(customProgressParams);
    }
}
