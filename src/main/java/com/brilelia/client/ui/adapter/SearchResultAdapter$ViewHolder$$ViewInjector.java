/*
 * Binds the icon, title, category and comment-count views of a search result row to a ViewHolder
 * and clears them again. inject looks up each view by id in source, failing when one is absent,
 * and casts it; reset nulls the same four fields.
 */
package com.brilelia.client.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class SearchResultAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.adapter.SearchResultAdapter.ViewHolder target, Object source) {
    View view;
    // The quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.common_listitem_icon, "field 'itemIcon'");
    target.itemIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_title, "field 'itemTitle'");
    target.itemTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_category, "field 'itemCategory'");
    target.itemCategory = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_comments, "field 'itemComments'");
    target.itemComments = (android.widget.TextView) view;
  }

  public static void reset(com.brilelia.client.ui.adapter.SearchResultAdapter.ViewHolder target) {
    target.itemIcon = null;
    target.itemTitle = null;
    target.itemCategory = null;
    target.itemComments = null;
  }
}
