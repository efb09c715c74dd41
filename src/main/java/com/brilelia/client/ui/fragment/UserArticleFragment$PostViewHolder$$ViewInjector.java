/*
 * Looks up one list row's icon, title and category views by id, casts them into the matching
 * PostViewHolder fields and fails if any is missing; reset sets all three back to null.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class UserArticleFragment$PostViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.UserArticleFragment.PostViewHolder target, Object source) {
    View view;
    // The string names the field in the error raised when the id is absent from the row layout,
    // which helps trace a layout that lacks it.
    view = finder.findRequiredView(source, R.id.user_common_listitem_icon, "field 'itemIcon'");
    target.itemIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.user_common_listitem_title, "field 'itemTitle'");
    target.itemTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_common_listitem_category, "field 'itemCategory'");
    target.itemCategory = (android.widget.TextView) view;
  }

  public static void reset(com.brilelia.client.ui.fragment.UserArticleFragment.PostViewHolder target) {
    target.itemIcon = null;
    target.itemTitle = null;
    target.itemCategory = null;
  }
}
