/*
 * Binds the eleven view fields of SlidingFragment to their views by resource ID, and later clears
 * them. inject looks up each ID in the source through the finder and casts the view to the field's
 * type. Nine rows are cast to LinearLayout, the name to TextView and postAuthor to
 * RoundedImageView, so a layout view of another type fails at the cast. reset sets the same eleven
 * fields to null.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.RoundedImageView;

public class SlidingFragment$$ViewInjector {
  /**
   * The description string names the field in the error for a missing view, and the first missing
   * ID stops the binding, which leaves the later fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final SlidingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_login, "field 'layoutLogin'");
    target.layoutLogin = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_home, "field 'layoutHome'");
    target.layoutHome = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_apps, "field 'layoutApps'");
    target.layoutApps = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_games, "field 'layoutGames'");
    target.layoutGames = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_device, "field 'layoutDevice'");
    target.layoutDevice = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_topic, "field 'layoutTopic'");
    target.layoutTopic = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_headline, "field 'layoutHeadline'");
    target.layoutHeadline = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_forum, "field 'layoutForum'");
    target.layoutForum = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout_setting, "field 'layoutSetting'");
    target.layoutSetting = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.txt_user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.siling_post_author, "field 'postAuthor'");
    target.postAuthor = (RoundedImageView) view;
  }

  /**
   * Clears exactly the fields inject sets, so the fragment no longer holds the old views.
   */
  public static void reset(SlidingFragment target) {
    target.layoutLogin = null;
    target.layoutHome = null;
    target.layoutApps = null;
    target.layoutGames = null;
    target.layoutDevice = null;
    target.layoutTopic = null;
    target.layoutHeadline = null;
    target.layoutForum = null;
    target.layoutSetting = null;
    target.userName = null;
    target.postAuthor = null;
  }
}
