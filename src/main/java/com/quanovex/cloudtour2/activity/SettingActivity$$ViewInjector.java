/*
 * Binds the five settings-screen views into SettingActivity's fields by looking up each id in the
 * source and casting to the field's type; reset sets all five back to null so the views are no
 * longer held.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class SettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.SettingActivity target, Object source) {
    View view;
    // Every id is required; the quoted field name is what the failure reports if the layout lacks
    // that view, and each cast must match the widget type in the layout.
    view = finder.findRequiredView(source, R.id.modifyPwdBtn, "field 'mModifyPwdBtn'");
    target.mModifyPwdBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.versionText, "field 'mVersionText'");
    target.mVersionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.versionLoadingPb, "field 'mVersionLoadingPb'");
    target.mVersionLoadingPb = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.versionView, "field 'mVersionView'");
    target.mVersionView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.loginOutBtn, "field 'mLoginOutBtn'");
    target.mLoginOutBtn = (Button) view;
  }

  public static void reset(com.quanovex.cloudtour2.activity.SettingActivity target) {
    target.mModifyPwdBtn = null;
    target.mVersionText = null;
    target.mVersionLoadingPb = null;
    target.mVersionView = null;
    target.mLoginOutBtn = null;
  }
}
