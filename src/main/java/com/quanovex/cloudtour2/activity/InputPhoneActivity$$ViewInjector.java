/*
 * Binds InputPhoneActivity's phone input and next button to the views with ids phone_edit and
 * next_btn found in source, and reset nulls both fields again. Each cast assumes the id resolves
 * to that widget type.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class InputPhoneActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.InputPhoneActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_edit, "field 'mPhoneEdit'");
    target.mPhoneEdit = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.next_btn, "field 'mNextBtn'");
    target.mNextBtn = (android.widget.Button) view;
  }

  public static void reset(com.quanovex.cloudtour2.activity.InputPhoneActivity target) {
    target.mPhoneEdit = null;
    target.mNextBtn = null;
  }
}
