/*
 * Binds the view with id common_listview from the source into the fragment's mPullRefreshListView
 * field, and reset sets that field back to null, so the reference is dropped once the views are
 * gone.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.PullLayoutListView;

public class CommonListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.CommonListFragment target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the source has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.common_listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullLayoutListView) view;
  }

  public static void reset(com.brilelia.client.ui.fragment.CommonListFragment target) {
    target.mPullRefreshListView = null;
  }
}
