/*
 * Binds the views of UserInfoActivity's layout to its fields by id, and unbinds them again. inject
 * looks up each of the eight ids through the finder, casts the view to the field's declared type
 * and assigns it; reset sets the same eight fields back to null.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.UserHeader;

public class UserInfoActivity$$ViewInjector {
  /**
   * In ButterKnife, findRequiredView fails when the id is absent, and the quoted string names the
   * field in that error. Each cast assumes the layout gives the id a view of the field's class
   * (LinearLayout, TextView or UserHeader); otherwise the assignment throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.UserInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.modify_photo_btn, "field 'mModifyPhotoBtn'");
    target.mModifyPhotoBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.modify_userName_btn, "field 'mModifyUserNameBtn'");
    target.mModifyUserNameBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_gender, "field 'mUserGender'");
    target.mUserGender = (TextView) view;
    view = finder.findRequiredView(source, R.id.modify_sex_btn, "field 'mModifySexBtn'");
    target.mModifySexBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_age, "field 'mUserAge'");
    target.mUserAge = (TextView) view;
    view = finder.findRequiredView(source, R.id.modify_age_btn, "field 'mModifyAgeBtn'");
    target.mModifyAgeBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHeader'");
    target.userHeader = (UserHeader) view;
  }

  /**
   * The field list mirrors inject, so a field added there must also be nulled here.
   */
  public static void reset(com.quanovex.cloudtour2.activity.UserInfoActivity target) {
    target.mModifyPhotoBtn = null;
    target.mUserName = null;
    target.mModifyUserNameBtn = null;
    target.mUserGender = null;
    target.mModifySexBtn = null;
    target.mUserAge = null;
    target.mModifyAgeBtn = null;
    target.userHeader = null;
  }
}
