/*
 * Binds InputLocationActivity's four view fields to the views with matching ids in source, and
 * reset clears them again. Each findRequiredView call carries a description of the field it fills.
 * Each cast assumes the id resolves to that widget type.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class InputLocationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.InputLocationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.finish_btn, "field 'mFinishBtn'");
    target.mFinishBtn = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.commit_button, "field 'mCommitButton'");
    target.mCommitButton = (android.widget.Button) view;
  }

  /**
   * Mirrors inject field for field, so a field added there needs a matching null here.
   */
  public static void reset(com.quanovex.cloudtour2.activity.InputLocationActivity target) {
    target.mFinishBtn = null;
    target.mCountry = null;
    target.mCity = null;
    target.mCommitButton = null;
  }
}
