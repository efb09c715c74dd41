/*
 * Fills a list row's holder from its view: inject finds the icon, title and category views by id
 * in source and casts them into the ImageView and TextView fields, and reset sets all three back
 * to null.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;

// Generated code from Butter Knife. Do not modify!
public class ForumListFragment$ForumViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.ForumListFragment.ForumViewHolder target, Object source) {
    View view;
    // Each lookup is required, so a row layout that lacks any of these ids fails here instead of
    // leaving a null field behind.
    view = finder.findRequiredView(source, R.id.user_common_listitem_icon, "field 'itemIcon'");
    target.itemIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_common_listitem_title, "field 'itemTitle'");
    target.itemTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_common_listitem_category, "field 'itemCategory'");
    target.itemCategory = (TextView) view;
  }

  public static void reset(com.brilelia.client.ui.fragment.ForumListFragment.ForumViewHolder target) {
    target.itemIcon = null;
    target.itemTitle = null;
    target.itemCategory = null;
  }
}
