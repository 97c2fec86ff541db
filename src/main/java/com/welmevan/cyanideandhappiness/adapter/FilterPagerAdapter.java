/*
 * Builds one ImageView per filter up front and starts Glide loading into each at original size.
 * The pager then gets those same views as pages instead of new ones. A page listener records the
 * selected position, which getSelectedDrawable maps back to a filter. viewWidth and viewHeight
 * size every page, so set them before the pager asks for pages.
 */
package com.welmevan.cyanideandhappiness.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.welmevan.cyanideandhappiness.custom.CFPViewPager;
import com.welmevan.cyanideandhappiness.model.Filter;

import java.util.ArrayList;

/**
 * One page per filter: an ImageView that Glide fills with the filter's picture or GIF.
 */
public class FilterPagerAdapter extends PagerAdapter {

    public int viewWidth;
    public int viewHeight;
    public int selectedPos;
    public final ArrayList<ImageView> imageViewArrayList = new ArrayList<ImageView>();
    private final ArrayList<Filter> filters;

    public FilterPagerAdapter(Context context, CFPViewPager viewPager, ArrayList<Filter> filters) {
        // The list is copied, so later changes to the caller's list can't change the page count
        // behind the pager's back.
        this.filters = new ArrayList<Filter>(filters);
        for (Filter filter : this.filters) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(filter.isAspect() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(filter.getImgUrl()).dontTransform()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView);
            // Inserting at mId works only when ids run 0, 1, 2 in list order, as FilterTask
            // assigns them. An id past the current list size throws IndexOutOfBoundsException.
            imageViewArrayList.add(filter.getmId(), imageView);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPos = position;
            }
        });
    }

    /**
     * The filter on the page shown; selectedPos may run past the last page and wraps round.
     */
    public Filter getSelectedDrawable() {
        // With no filters the modulo divides by zero and throws ArithmeticException.
        return filters.get(selectedPos % filters.size());
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViewArrayList.get(filters.get(position).getmId());
        // The same view comes back on every call, so it is added only when it has no parent.
        // Adding a view that already has a parent throws IllegalStateException.
        if (imageView.getParent() == null) {
            container.addView(imageView, new ViewGroup.LayoutParams(viewWidth, viewHeight));
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
