/*
 * Binds the nine view fields of PublishPurchasingActivity to views found by id, and clears them
 * again. inject must run after the layout holding these ids is set, and reset undoes it by nulling
 * the same nine fields.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class PublishPurchasingActivity$$ViewInjector {
  /**
   * Looks up each id through the finder on the given source and casts the view to the field's
   * type. The description string names the field in ButterKnife's error when the id is absent, and
   * a different widget type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final PublishPurchasingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (EditText) view;
    view = finder.findRequiredView(source, R.id.start_time, "field 'mStartTime'");
    target.mStartTime = (EditText) view;
    view = finder.findRequiredView(source, R.id.end_time, "field 'mEndTime'");
    target.mEndTime = (EditText) view;
    view = finder.findRequiredView(source, R.id.area, "field 'mArea'");
    target.mArea = (EditText) view;
    view = finder.findRequiredView(source, R.id.add_goods, "field 'mAddGoods'");
    target.mAddGoods = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.purchasingList, "field 'mPurchasingList'");
    target.mPurchasingList = (ListView) view;
    view = finder.findRequiredView(source, R.id.start_time_btn, "field 'mStartTimeBtn'");
    target.mStartTimeBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.end_time_btn, "field 'mEndTimeBtn'");
    target.mEndTimeBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.area_btn, "field 'mAreaBtn'");
    target.mAreaBtn = (LinearLayout) view;
  }

  /**
   * Nulls every field set by inject, so the activity no longer holds its views.
   */
  public static void reset(PublishPurchasingActivity target) {
    target.mTitle = null;
    target.mStartTime = null;
    target.mEndTime = null;
    target.mArea = null;
    target.mAddGoods = null;
    target.mPurchasingList = null;
    target.mStartTimeBtn = null;
    target.mEndTimeBtn = null;
    target.mAreaBtn = null;
  }
}
