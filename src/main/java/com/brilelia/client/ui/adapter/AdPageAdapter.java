/*
 * Turns a caller-built list of ImageViews into ViewPager pages, one per ad. Each page is the
 * list's own view: it is added to the pager when needed and removed when it leaves, and the list
 * itself is never changed here.
 */
package com.brilelia.client.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the home banner: one ImageView per ad.
 */
public class AdPageAdapter extends PagerAdapter {

    private List<ImageView> mImageViews;

    public AdPageAdapter(List<ImageView> imageViews) {
        // The list is kept by reference, so after the caller changes it the pager sees the new
        // count only after notifyDataSetChanged.
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mImageViews.get(position);
        // A view can have only one parent, so destroyItem's removeView must run before this same
        // view is instantiated again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
