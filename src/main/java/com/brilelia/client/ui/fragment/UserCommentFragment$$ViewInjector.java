/*
 * Copies the comment fragment's pull-to-refresh list and its placeholder layout from an inflated
 * view into the fragment's fields, and nulls them again on reset.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.PullLayoutListView;

public class UserCommentFragment$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when an id is absent, so a layout
   * lacking either view stops injection here; the casts assume the layout's view types.
   */
  public static void inject(ButterKnife.Finder finder, final UserCommentFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_comment_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullLayoutListView) view;
    view = finder.findRequiredView(source, R.id.df_user_comment_layout, "field 'dfLayout'");
    target.dfLayout = (LinearLayout) view;
  }

  public static void reset(UserCommentFragment target) {
    target.mPullRefreshListView = null;
    target.dfLayout = null;
  }
}
