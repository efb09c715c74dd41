package com.brilelia.client.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.swipeback.SwipeBackLayout;

/**
 * Base of the screens that close with a swipe from the left edge: the content set with
 * setContentView is placed inside a SwipeBackLayout, which exists from onCreate on.
 */
public class BaseActivity extends FragmentActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        mSwipeBackLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mSwipeBackLayout);
        super.setContentView(mSwipeBackLayout);
    }

    @Override
    public void setContentView(View view) {
        mSwipeBackLayout.removeAllViews();
        mSwipeBackLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(mSwipeBackLayout);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
