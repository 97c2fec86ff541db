/*
 * Shows a pulsing icon as a progress indicator. Every constructor inflates the beat_animation
 * layout into this view, finds the icon and builds two endless 1.5-second scale animators on it.
 * showProgress makes the icon visible and starts both animators together; hideProgress hides the
 * icon and cancels them. Because setup runs in each constructor, the animators exist before either
 * method can be called.
 */
package com.welmevan.cyanideandhappiness.animation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.welmevan.cyanideandhappiness.R;

public class SpinnerBeatAnimator extends AnimatorBase {

    ObjectAnimator scaleX;
    ObjectAnimator scaleY;

    ImageView imageViewAnimateIcon;

    public SpinnerBeatAnimator(Context context) {
        super(context);
        setup();
    }

    public SpinnerBeatAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SpinnerBeatAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public SpinnerBeatAnimator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void initAnimators() {
        LinearInterpolator interpolator = new LinearInterpolator();

        // The five keyframes are spread evenly over 1500 ms, so each step takes 375 ms. Starting
        // and ending at 0.9 lets each repeat join the last one without a jump in size.
        scaleX = ObjectAnimator.ofFloat(imageViewAnimateIcon, "scaleX", 0.9f, 1f, 0.9f, 0.8f, 0.9f);
        scaleY = ObjectAnimator.ofFloat(imageViewAnimateIcon, "scaleY", 0.9f, 1f, 0.9f, 0.8f, 0.9f);
        scaleX.setInterpolator(interpolator);
        scaleX.setDuration(1500);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setInterpolator(interpolator);
        scaleY.setDuration(1500);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated views become children of this layout and the call
        // returns this view, so the lookup below searches this view's children.
        View content = inflater.inflate(R.layout.beat_animation, this, true);

        imageViewAnimateIcon = (ImageView) content.findViewById(R.id.imageViewAnimateIcon);
        // The animators are built only after the icon is found, because ofFloat takes its target
        // when it is created.
        initAnimators();
    }

    @Override
    public void showProgress() {
        imageViewAnimateIcon.setVisibility(VISIBLE);
        if(scaleX != null) scaleX.start();
        if(scaleY != null) scaleY.start();
    }

    @Override
    public void hideProgress() {
        imageViewAnimateIcon.setVisibility(GONE);
        // cancel leaves the icon at whatever scale it had reached; the next start begins again
        // from the first keyframe.
        if(scaleX != null) scaleX.cancel();
        if(scaleY != null) scaleY.cancel();
    }
}
