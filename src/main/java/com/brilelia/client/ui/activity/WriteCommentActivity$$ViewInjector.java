/*
 * Binds the four views of the comment screen to fields of a WriteCommentActivity and clears them
 * again. inject looks up each view by id in source through the finder and casts it to its field
 * type. reset sets the same four fields to null so the activity stops holding those views.
 */
package com.brilelia.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class WriteCommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.activity.WriteCommentActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted text
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.write_comment_actionbar_send_layout, "field 'layoutCommentSend'");
    target.layoutCommentSend = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.et_write_comment, "field 'messageEditText'");
    target.messageEditText = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.write_comment_actionbar_back_layout, "field 'layoutBack'");
    target.layoutBack = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.checkbox_share_to_weibo, "field 'checkBoxShare'");
    target.checkBoxShare = (android.widget.CheckBox) view;
  }

  public static void reset(com.brilelia.client.ui.activity.WriteCommentActivity target) {
    target.layoutCommentSend = null;
    target.messageEditText = null;
    target.layoutBack = null;
    target.checkBoxShare = null;
  }
}
