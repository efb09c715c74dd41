/*
 * Binds the eight views of one article list row to a ViewHolder and clears them again. inject
 * finds each view by id inside source, failing when one is absent, and casts it to the field's
 * type. reset nulls all eight fields so the holder no longer keeps the row's views.
 */
package com.brilelia.client.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class ArticleListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.adapter.ArticleListAdapter.ViewHolder target, Object source) {
    View view;
    // The quoted text names the field in the error raised when this id is missing from the row.
    view = finder.findRequiredView(source, R.id.common_listitem_icon, "field 'itemIcon'");
    target.itemIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_title, "field 'itemTitle'");
    target.itemTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_category, "field 'itemCategory'");
    target.itemCategory = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_comments, "field 'itemComments'");
    target.itemComments = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_time, "field 'itemTime'");
    target.itemTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.common_listitem_time_tex, "field 'txtTime'");
    target.txtTime = (android.widget.TextView) view;
    // The divider is kept as a plain View with no cast, because the adapter only toggles its
    // visibility.
    view = finder.findRequiredView(source, R.id.common_list_itme_line, "field 'horizontalLine'");
    target.horizontalLine = view;
    view = finder.findRequiredView(source, R.id.common_item_layout, "field 'layoutBg'");
    target.layoutBg = (android.widget.LinearLayout) view;
  }

  public static void reset(com.brilelia.client.ui.adapter.ArticleListAdapter.ViewHolder target) {
    target.itemIcon = null;
    target.itemTitle = null;
    target.itemCategory = null;
    target.itemComments = null;
    target.itemTime = null;
    target.txtTime = null;
    target.horizontalLine = null;
    target.layoutBg = null;
  }
}
