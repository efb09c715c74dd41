/*
 * Connects the seven view fields of UserCenterActivity to the views in a given source, and later
 * clears them. inject looks up each id through the ButterKnife finder and casts the result to the
 * field's declared type. reset sets the same seven fields back to null.
 */
package com.brilelia.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.IconTabPageIndicator;
import com.brilelia.client.view.RoundedImageView;

public class UserCenterActivity$$ViewInjector {
  /**
   * Each lookup is a required one, and the quoted string names the target field when that id
   * cannot be found. Each cast must match the view class used in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final UserCenterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_center_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.user_actionbar_back_layout, "field 'btnBack'");
    target.btnBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_actionbar_edit_layout, "field 'editProfile'");
    target.editProfile = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_center_indicator, "field 'mInducator'");
    target.mInducator = (IconTabPageIndicator) view;
    view = finder.findRequiredView(source, R.id.user_center_name, "field 'txtName'");
    target.txtName = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_center_avatar, "field 'userAvatar'");
    target.userAvatar = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.user_center_bio, "field 'txtBio'");
    target.txtBio = (TextView) view;
  }

  /**
   * Releases the same seven fields that inject filled, so the activity no longer holds its views.
   */
  public static void reset(UserCenterActivity target) {
    target.mViewPager = null;
    target.btnBack = null;
    target.editProfile = null;
    target.mInducator = null;
    target.txtName = null;
    target.userAvatar = null;
    target.txtBio = null;
  }
}
