/*
 * Binds UserArticleFragment's list view and empty-state layout from an inflated view by resource
 * id, failing if either view is missing, and reset clears both references again.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class UserArticleFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.UserArticleFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_article_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (com.brilelia.client.view.PullLayoutListView) view;
    view = finder.findRequiredView(source, R.id.df_user_article_layout, "field 'dfLayout'");
    target.dfLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls both view fields; they must be injected again before the fragment uses them.
   */
  public static void reset(com.brilelia.client.ui.fragment.UserArticleFragment target) {
    target.mPullRefreshListView = null;
    target.dfLayout = null;
  }
}
