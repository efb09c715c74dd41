/*
 * Looks up the title, details and icon views of one comment row and stores them in a row holder;
 * reset nulls the same three fields.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class UserCommentFragment$ViewHolder$$ViewInjector {
  /**
   * Each lookup is required, so a row layout missing any of the three ids fails here rather than
   * later in binding; the source is the row view the holder was built with.
   */
  public static void inject(ButterKnife.Finder finder, final UserCommentFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_comment_title, "field 'commentTitle'");
    target.commentTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_comment_details, "field 'commentDetails'");
    target.commentDetails = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_article_icon, "field 'articleIcon'");
    target.articleIcon = (ImageView) view;
  }

  public static void reset(UserCommentFragment.ViewHolder target) {
    target.commentTitle = null;
    target.commentDetails = null;
    target.articleIcon = null;
  }
}
