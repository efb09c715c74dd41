/*
 * Fills a comment row's ViewHolder with the author, time, details and avatar views found by id in
 * the row, and reset nulls them again. Each view is cast to its field's type, so a layout whose
 * view under one of these ids has another widget type throws ClassCastException.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class ArticleCommentFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.ArticleCommentFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_comment_author, "field 'commentAuthor'");
    target.commentAuthor = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txt_comment_time, "field 'commentTime'");
    target.commentTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txt_comment_details, "field 'commentDetails'");
    target.commentDetails = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_comment_avatar, "field 'commentAvatar'");
    target.commentAvatar = (android.widget.ImageView) view;
  }

  public static void reset(com.brilelia.client.ui.fragment.ArticleCommentFragment.ViewHolder target) {
    target.commentAuthor = null;
    target.commentTime = null;
    target.commentDetails = null;
    target.commentAvatar = null;
  }
}
