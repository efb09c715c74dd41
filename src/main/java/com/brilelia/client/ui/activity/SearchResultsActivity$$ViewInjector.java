/*
 * Binds the four annotated view fields of SearchResultsActivity: inject looks each one up by its
 * id in the given source and casts it to the field's type, and reset sets the same four fields
 * back to null.
 */
package com.brilelia.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class SearchResultsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder,final com.brilelia.client.ui.activity.SearchResultsActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source; the quoted field name is the
    // text used to report which binding failed.
    view = finder.findRequiredView(source, R.id.search_result_listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (com.brilelia.client.view.PullLayoutListView) view;
    view = finder.findRequiredView(source, R.id.search_result_back_btn, "field 'btnBack'");
    target.btnBack = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.search_result_searchview, "field 'searchText'");
    target.searchText = (com.brilelia.client.view.SearchText) view;
    view = finder.findRequiredView(source, R.id.auto_listview, "field 'mAutoListView'");
    target.mAutoListView = (android.widget.ListView) view;
  }

  public static void reset(com.brilelia.client.ui.activity.SearchResultsActivity target) {
    target.mPullRefreshListView = null;
    target.btnBack = null;
    target.searchText = null;
    target.mAutoListView = null;
  }
}
