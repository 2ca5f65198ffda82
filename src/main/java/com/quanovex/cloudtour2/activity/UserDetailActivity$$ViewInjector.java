/*
 * Binds the views of the user detail screen's layout into the fields of a UserDetailActivity, and
 * later clears them again. inject looks up each id under source through the Butter Knife finder
 * and casts the found view to the field's type. reset sets the same 21 fields back to null. The
 * two methods must stay in step: when a field is added or removed in the activity, both lists need
 * the same change.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

// Generated code from Butter Knife. Do not modify!
public class UserDetailActivity$$ViewInjector {
  /**
   * Each findRequiredView call searches source for one layout id. The quoted text names the target
   * field, so a failed lookup can report which field lacked its view. The cast that follows must
   * match the widget the layout declares for that id, or it throws ClassCastException. The
   * activity reaches this through ButterKnife.inject(this) right after setContentView, so every id
   * listed here has to exist in that layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.UserDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_photo, "field 'mUserPhoto'");
    target.mUserPhoto = (com.facebook.drawee.view.SimpleDraweeView) view;
    view = finder.findRequiredView(source, R.id.gender, "field 'mGender'");
    target.mGender = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.area_age, "field 'mAreaAge'");
    target.mAreaAge = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.fans_num, "field 'mFansNum'");
    target.mFansNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.care_num, "field 'mCareNum'");
    target.mCareNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.top_bg, "field 'mTopBg'");
    target.mTopBg = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
    target.mContentLayout = (android.widget.LinearLayout) view;
    // This field takes the app's own AVLoadingIndicatorView type rather than a platform widget, so
    // the layout must declare that class for the progress id.
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (com.quanovex.cloudtour2.widget.AVLoadingIndicatorView) view;
    view = finder.findRequiredView(source, R.id.fans_btn, "field 'mFansBtn'");
    target.mFansBtn = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.my_care_btn, "field 'mMyCareBtn'");
    target.mMyCareBtn = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.purchasing_btn, "field 'mPurchasingBtn'");
    target.mPurchasingBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.footprint_btn, "field 'mFootprintBtn'");
    target.mFootprintBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.travel_btn, "field 'mTravelBtn'");
    target.mTravelBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.follow_btn, "field 'mFollowBtn'");
    target.mFollowBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.chat_btn, "field 'mChatBtn'");
    target.mChatBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.add_care, "field 'mAddCare'");
    target.mAddCare = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.finish, "field 'mFinish'");
    target.mFinish = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.his_place, "field 'mHisPlace'");
    target.mHisPlace = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.who_btn, "field 'mWhoBtn'");
    target.mWhoBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.stars_layout, "field 'mStarsLayout'");
    target.mStarsLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Clears every field that inject assigned, in the same order, so the activity no longer holds
   * references to its views once this runs.
   */
  public static void reset(com.quanovex.cloudtour2.activity.UserDetailActivity target) {
    target.mUserPhoto = null;
    target.mGender = null;
    target.mName = null;
    target.mAreaAge = null;
    target.mFansNum = null;
    target.mCareNum = null;
    target.mTopBg = null;
    target.mContentLayout = null;
    target.mProgress = null;
    target.mFansBtn = null;
    target.mMyCareBtn = null;
    target.mPurchasingBtn = null;
    target.mFootprintBtn = null;
    target.mTravelBtn = null;
    target.mFollowBtn = null;
    target.mChatBtn = null;
    target.mAddCare = null;
    target.mFinish = null;
    target.mHisPlace = null;
    target.mWhoBtn = null;
    target.mStarsLayout = null;
  }
}
