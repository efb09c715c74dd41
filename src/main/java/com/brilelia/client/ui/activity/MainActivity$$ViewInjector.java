/*
 * Binds MainActivity's six annotated header and guide views and later clears them. inject asks the
 * ButterKnife Finder for each id as a required view, so a missing view fails the whole call with
 * an error naming the field; each result is cast to the field's declared type. reset sets the same
 * six fields to null so the activity stops holding those views.
 */
package com.brilelia.client.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class MainActivity$$ViewInjector {
  /**
   * Field order follows the annotated fields; each cast must match the layout's widget, or a
   * ClassCastException is raised here.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionbar_title_sliding, "field 'btnSliding'");
    target.btnSliding = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.actionbar_btn_search, "field 'btnSearch'");
    target.btnSearch = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.main_text_category, "field 'mainCategory'");
    target.mainCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.main_text_category_logo, "field 'ivLogo'");
    target.ivLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.actionbar_title_search_icon, "field 'ivSearch'");
    target.ivSearch = (ImageView) view;
    view = finder.findRequiredView(source, R.id.action_home_guide, "field 'ivGuide'");
    target.ivGuide = (ImageView) view;
  }

  /**
   * Undoes inject field by field; it does not detach listeners that were set on the views.
   */
  public static void reset(MainActivity target) {
    target.btnSliding = null;
    target.btnSearch = null;
    target.mainCategory = null;
    target.ivLogo = null;
    target.ivSearch = null;
    target.ivGuide = null;
  }
}
