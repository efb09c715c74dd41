/*
 * Binds RegisterActivity's six annotated form views: the avatar picker, the nickname, email and
 * password fields, and the two buttons. It also clears them. inject asks the ButterKnife Finder
 * for each id as a required view, so a missing one fails the call with an error naming the field,
 * and casts each result to the field's type. reset nulls all six.
 */
package com.brilelia.client.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.RoundedImageView;

public class RegisterActivity$$ViewInjector {
  /**
   * A layout view whose class differs from the field's type fails at its cast here.
   */
  public static void inject(ButterKnife.Finder finder, final RegisterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_select_edit_picture, "field 'selectPicture'");
    target.selectPicture = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.register_nickname, "field 'exNickName'");
    target.exNickName = (EditText) view;
    view = finder.findRequiredView(source, R.id.register_mail, "field 'exMail'");
    target.exMail = (EditText) view;
    view = finder.findRequiredView(source, R.id.register_password, "field 'exPassword'");
    target.exPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_register_look_layout, "field 'btnLook'");
    target.btnLook = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister'");
    target.btnRegister = (TextView) view;
  }

  /**
   * Clears only the field references; listeners set on the views stay attached.
   */
  public static void reset(RegisterActivity target) {
    target.selectPicture = null;
    target.exNickName = null;
    target.exMail = null;
    target.exPassword = null;
    target.btnLook = null;
    target.btnRegister = null;
  }
}
