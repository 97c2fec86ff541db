/*
 * ViewPager subclass with the constructors for code and XML inflation; it adds no behaviour of its
 * own.
 */
package com.welmevan.cyanideandhappiness.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CFPViewPager extends ViewPager {

    public CFPViewPager(Context context) {
        super(context);
    }

    public CFPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
