/*
 * Binds ArticleCommentFragment's five view fields to views looked up by id in the given source,
 * and clears them again. inject casts each view to its field's widget type, and reset nulls the
 * same five fields.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class ArticleCommentFragment$$ViewInjector {
  /**
   * Fields are assigned one by one, so a lookup that fails partway leaves the earlier fields
   * already set. The quoted text names the field for the finder's error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.ArticleCommentFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_comment_list, "field 'commentList'");
    target.commentList = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.tool_bar_comment, "field 'layoutSubmit'");
    target.layoutSubmit = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.post_comment_layout, "field 'titleBar'");
    target.titleBar = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.comment_actionbar_back_layout, "field 'btnBack'");
    target.btnBack = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.df_activity_comment_list, "field 'dfBackground'");
    target.dfBackground = (android.widget.LinearLayout) view;
  }

  public static void reset(com.brilelia.client.ui.fragment.ArticleCommentFragment target) {
    target.commentList = null;
    target.layoutSubmit = null;
    target.titleBar = null;
    target.btnBack = null;
    target.dfBackground = null;
  }
}
