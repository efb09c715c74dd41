/*
 * Binds seven views from a source into the login activity's fields, matching each by resource id
 * and casting it to the field's type, and can clear them again. inject has to run after the layout
 * is set, because every lookup is required; reset undoes it field by field.
 */
package com.brilelia.client.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brilelia.client.R;

public class UserLoginActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails when the id is absent, and its last argument names the target
   * field in that failure message. A view of a different type makes the cast throw
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.activity.UserLoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_weibo_login, "field 'btnLogin'");
    target.btnLogin = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_look_login, "field 'btnLook'");
    target.btnLook = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_register_login, "field 'btnRegister'");
    target.btnRegister = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.iv_look_login, "field 'ivLook'");
    target.ivLook = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_login_layout, "field 'btnAccount'");
    target.btnAccount = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.edit_account_login, "field 'editAccount'");
    target.editAccount = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_password_login, "field 'editPassword'");
    target.editPassword = (EditText) view;
  }

  public static void reset(com.brilelia.client.ui.activity.UserLoginActivity target) {
    target.btnLogin = null;
    target.btnLook = null;
    target.btnRegister = null;
    target.ivLook = null;
    target.btnAccount = null;
    target.editAccount = null;
    target.editPassword = null;
  }
}
