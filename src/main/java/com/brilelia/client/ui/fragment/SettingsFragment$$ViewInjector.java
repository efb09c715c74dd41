/*
 * Binds each of the ten view fields of SettingsFragment to its view by resource ID, and later
 * clears them. inject looks up every ID in the given source through the finder and casts the
 * result to the field's type, so a layout view of another type fails at the cast. reset sets the
 * same ten fields to null, so the fragment holds no reference to the old view tree.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class SettingsFragment$$ViewInjector {
  /**
   * The description string names the field in the error findRequiredView raises for a missing
   * view, and the first missing ID stops the binding, which leaves the later fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final SettingsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.release_info_txt, "field 'textInfo'");
    target.textInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.setting_clear_size, "field 'textClearSize'");
    target.textClearSize = (TextView) view;
    view = finder.findRequiredView(source, R.id.setting_about_layout, "field 'btnAbout'");
    target.btnAbout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.setting_clear_layout, "field 'layoutClear'");
    target.layoutClear = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.setting_update_layout, "field 'layoutUpdate'");
    target.layoutUpdate = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.setting_notify_checkbox, "field 'chNotify'");
    target.chNotify = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.setting_filter_checkbox, "field 'chFilter'");
    target.chFilter = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.setting_feedback_layout, "field 'layoutFeedback'");
    target.layoutFeedback = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.setting_logout_layout, "field 'btnLogout'");
    target.btnLogout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.five_easter_eggs, "field 'five_easter_eggs'");
    target.five_easter_eggs = (ImageView) view;
  }

  /**
   * Clears exactly the fields inject sets, in the same order.
   */
  public static void reset(SettingsFragment target) {
    target.textInfo = null;
    target.textClearSize = null;
    target.btnAbout = null;
    target.layoutClear = null;
    target.layoutUpdate = null;
    target.chNotify = null;
    target.chFilter = null;
    target.layoutFeedback = null;
    target.btnLogout = null;
    target.five_easter_eggs = null;
  }
}
