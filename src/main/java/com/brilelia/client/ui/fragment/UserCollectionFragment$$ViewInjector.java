/*
 * Binds the fragment's pull-to-refresh list and its empty-state layout from an inflated view,
 * casting each required view to its field type. reset clears both fields so the fragment no longer
 * holds those views.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.PullLayoutListView;

public class UserCollectionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserCollectionFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_collection_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullLayoutListView) view;
    view = finder.findRequiredView(source, R.id.df_user_collection_layout, "field 'dfLayout'");
    target.dfLayout = (LinearLayout) view;
  }

  public static void reset(UserCollectionFragment target) {
    target.mPullRefreshListView = null;
    target.dfLayout = null;
  }
}
