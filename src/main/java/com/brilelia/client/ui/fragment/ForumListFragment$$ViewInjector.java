/*
 * Binds the fragment's pull-to-refresh list: inject looks up the required view with id
 * forum_list_view in source and stores it in mPullRefreshListView, and reset sets that field back
 * to null.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.PullLayoutListView;

// Generated code from Butter Knife. Do not modify!
public class ForumListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.ForumListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forum_list_view, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullLayoutListView) view;
  }

  public static void reset(com.brilelia.client.ui.fragment.ForumListFragment target) {
    target.mPullRefreshListView = null;
  }
}
