/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager registers this view as the pager's
 * page-change listener and builds the tabs. Tapping a tab sets the pager's page, and swiping to a
 * page selects its tab. mSelectedIndex keeps the selection across rebuilds. A listener given
 * through setOnPageChangeListener receives every pager event passed on, because the pager holds
 * only this view as its listener.
 */
package com.brilelia.client.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, each showing the page's icon (IconPagerAdapter)
 * above its title. Tapping a tab shows its page; the selected tab follows the pager.
 */
public class IconTabPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tab's child index equals its page index, because notifyDataSetChanged adds exactly
            // one tab per page, in order, and nothing else.
            setCurrentItem(indexOfChild(view));
        }
    };

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener set on the pager before, so other code must get page events
        // through this view's setOnPageChangeListener.
        view.setOnPageChangeListener(this);
        // The pager's adapter must already be set, since building the tabs reads it.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager has already restored the kept index; this then moves both the pager and the
        // tabs to initialPosition.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // The tab is marked directly as well, because the pager fires onPageSelected only when its
        // page actually changes.
        selectTab(item);
    }

    private void selectTab(int item) {
        mSelectedIndex = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch, so changed titles, icons or page counts all show.
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            if (adapter instanceof IconPagerAdapter) {
                // The icon takes the top slot at its intrinsic size, which puts it above the
                // title.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconPagerAdapter) adapter).getIconResId(i), 0, 0);
            }
            tab.setOnClickListener(mTabClickListener);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Keeps the selection within a shorter page list. For example, with index 3 and a new
        // count of 2, it becomes 1. With no pages it becomes -1.
        if (mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        // Pushes the kept index back to the pager and marks the matching tab.
        setCurrentItem(mSelectedIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
