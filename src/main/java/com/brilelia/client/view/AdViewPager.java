package com.brilelia.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The banner pager in the home list's header.
 */
public class AdViewPager extends ViewPager {

    public AdViewPager(Context context) {
        super(context);
    }
}
