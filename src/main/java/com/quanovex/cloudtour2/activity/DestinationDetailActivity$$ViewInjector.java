/*
 * Connects the destination detail screen's fifteen view fields to their views and disconnects them
 * again. inject looks each view up by resource id through the ButterKnife Finder, searching
 * source, and casts it to the type of the matching DestinationDetailActivity field; reset sets the
 * same fields back to null. The quoted field name passed with each lookup is what the Finder
 * reports if no view carries that id, so a layout missing any one of these ids stops injection at
 * that lookup.
 */
package com.quanovex.cloudtour2.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.NoScrollGridView;

public class DestinationDetailActivity$$ViewInjector {
  /**
   * The single local view is reused for every lookup. Each cast must match the widget type
   * declared in the layout, or a ClassCastException is thrown before the later fields are set.
   */
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.DestinationDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.travel_num, "field 'mTravelNum'");
    target.mTravelNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.travel_btn, "field 'mTravelBtn'");
    target.mTravelBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.follow_num, "field 'mFollowNum'");
    target.mFollowNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.follow_btn, "field 'mFollowBtn'");
    target.mFollowBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.foot_step_num, "field 'mFootStepNum'");
    target.mFootStepNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.footprint_btn, "field 'mFootprintBtn'");
    target.mFootprintBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.purchasing_num, "field 'mPurchasingNum'");
    target.mPurchasingNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.purchasing_btn, "field 'mPurchasingBtn'");
    target.mPurchasingBtn = (LinearLayout) view;
    // NoScrollGridView is a project widget, so this cast needs the layout to declare that exact
    // class or a subclass of it.
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridView'");
    target.mGridView = (NoScrollGridView) view;
    view = finder.findRequiredView(source, R.id.nestedScrollView, "field 'mNestedScrollView'");
    target.mNestedScrollView = (NestedScrollView) view;
    view = finder.findRequiredView(source, R.id.toolbar_layout, "field 'mToolbarLayout'");
    target.mToolbarLayout = (CollapsingToolbarLayout) view;
    view = finder.findRequiredView(source, R.id.top_bg, "field 'topBg'");
    target.topBg = (SimpleDraweeView) view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'mAppBar'");
    target.mAppBar = (AppBarLayout) view;
    view = finder.findRequiredView(source, R.id.cnAreaName, "field 'cnAreaName'");
    target.cnAreaName = (TextView) view;
    view = finder.findRequiredView(source, R.id.enAreaName, "field 'enAreaName'");
    target.enAreaName = (TextView) view;
  }

  /**
   * Clears all fifteen references that inject set, so the activity no longer refers to those views
   * once reset has run.
   */
  public static void reset(com.quanovex.cloudtour2.activity.DestinationDetailActivity target) {
    target.mTravelNum = null;
    target.mTravelBtn = null;
    target.mFollowNum = null;
    target.mFollowBtn = null;
    target.mFootStepNum = null;
    target.mFootprintBtn = null;
    target.mPurchasingNum = null;
    target.mPurchasingBtn = null;
    target.mGridView = null;
    target.mNestedScrollView = null;
    target.mToolbarLayout = null;
    target.topBg = null;
    target.mAppBar = null;
    target.cnAreaName = null;
    target.enAreaName = null;
  }
}
