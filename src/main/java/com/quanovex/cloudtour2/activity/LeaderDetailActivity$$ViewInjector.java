/*
 * Fills LeaderDetailActivity's ten view fields from the views with matching ids in source, and
 * reset clears the same ten fields. Each result is cast to the field's declared widget type. These
 * include a Fresco SimpleDraweeView for the photo and LinearLayouts for the close button, header,
 * content area and image strip.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class LeaderDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.LeaderDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.finish, "field 'mFinish'");
    target.mFinish = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.top_bg, "field 'mTopBg'");
    target.mTopBg = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_photo, "field 'mUserPhoto'");
    target.mUserPhoto = (com.facebook.drawee.view.SimpleDraweeView) view;
    view = finder.findRequiredView(source, R.id.gender, "field 'mGender'");
    target.mGender = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (android.widget.TextView) view;
    // The id counrty and the field mCounrty are spelled this way in both the layout and the
    // activity, so a rename must change both together.
    view = finder.findRequiredView(source, R.id.counrty, "field 'mCounrty'");
    target.mCounrty = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.work_years, "field 'mWorkYears'");
    target.mWorkYears = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.desc, "field 'mDesc'");
    target.mDesc = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
    target.mContentLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.image_layout, "field 'mImageLayout'");
    target.mImageLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Mirrors inject field for field, so a field added there needs a matching null here.
   */
  public static void reset(com.quanovex.cloudtour2.activity.LeaderDetailActivity target) {
    target.mFinish = null;
    target.mTopBg = null;
    target.mUserPhoto = null;
    target.mGender = null;
    target.mName = null;
    target.mCounrty = null;
    target.mWorkYears = null;
    target.mDesc = null;
    target.mContentLayout = null;
    target.mImageLayout = null;
  }
}
