/*
 * Fills a list row's holder with its icon, title and category views, each looked up by id as
 * required and cast to its field type; reset nulls all three fields.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class UserCollectionFragment$ViewHolder$$ViewInjector {
  /**
   * Each description string names the target field, so the finder's error message can say which
   * required view is absent.
   */
  public static void inject(ButterKnife.Finder finder, final UserCollectionFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_common_listitem_icon, "field 'itemIcon'");
    target.itemIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_common_listitem_title, "field 'itemTitle'");
    target.itemTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_common_listitem_category, "field 'itemCategory'");
    target.itemCategory = (TextView) view;
  }

  public static void reset(UserCollectionFragment.ViewHolder target) {
    target.itemIcon = null;
    target.itemTitle = null;
    target.itemCategory = null;
  }
}
