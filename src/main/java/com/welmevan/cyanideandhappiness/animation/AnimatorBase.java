/*
 * A RelativeLayout base for progress spinners. showProgress and hideProgress do nothing here;
 * subclasses inflate their own views and override both.
 */
package com.welmevan.cyanideandhappiness.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AnimatorBase extends RelativeLayout {

    public AnimatorBase(Context context) {
        super(context);
    }

    public AnimatorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatorBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimatorBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both hooks are empty, so a caller holding this base type can toggle progress on any
     * subclass.
     */
    public void showProgress() { }
    public void hideProgress() { }
}
