/*
 * Binds the views of the order detail screen to the fields of an OrderDetailActivity. inject looks
 * up 23 views by resource id in the given source, casts each one to its field's widget type and
 * stores it on the target. reset sets those same 23 fields back to null. ButterKnife finds this
 * class by its name when the activity calls ButterKnife.inject(this), so the activity's
 * @InjectView fields must stay reachable from this package.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;

public class OrderDetailActivity$$ViewInjector {
  /**
   * The finder searches source, which is the activity itself here. A missing id makes
   * findRequiredView fail, and its error names the quoted field, so every id below must exist in
   * the content view that was set before injection. Each cast throws ClassCastException if the
   * layout changes that widget's type.
   */
  public static void inject(ButterKnife.Finder finder, final OrderDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_text, "field 'mStatusText'");
    target.mStatusText = (TextView) view;
    view = finder.findRequiredView(source, R.id.name_edit, "field 'mNameEdit'");
    target.mNameEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.phone_num, "field 'mPhoneNum'");
    target.mPhoneNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.address_edit, "field 'mAddressEdit'");
    target.mAddressEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.add_info, "field 'mAddInfo'");
    target.mAddInfo = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_photo, "field 'mUserPhoto'");
    target.mUserPhoto = (SimpleDraweeView) view;
    view = finder.findRequiredView(source, R.id.leader_name, "field 'mLeaderName'");
    target.mLeaderName = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_view, "field 'mUserView'");
    target.mUserView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (SimpleDraweeView) view;
    view = finder.findRequiredView(source, R.id.goods_title, "field 'mGoodsTitle'");
    target.mGoodsTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.goods_price, "field 'mGoodsPrice'");
    target.mGoodsPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.goods_num, "field 'mGoodsNum'");
    target.mGoodsNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_num, "field 'mTotalNum'");
    target.mTotalNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_price, "field 'mTotalPrice'");
    target.mTotalPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.createTime, "field 'mCreateTime'");
    target.mCreateTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_leader, "field 'mContactLeader'");
    target.mContactLeader = (Button) view;
    view = finder.findRequiredView(source, R.id.cancel_order, "field 'mCancelOrder'");
    target.mCancelOrder = (Button) view;
    view = finder.findRequiredView(source, R.id.pay_btn, "field 'mPayBtn'");
    target.mPayBtn = (Button) view;
    // data_layout and progress are cast to ScrollView and AVLoadingIndicatorView, so the layout
    // must declare those ids on those classes or their subclasses.
    view = finder.findRequiredView(source, R.id.data_layout, "field 'mDataLayout'");
    target.mDataLayout = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.do_layout, "field 'mDoLayout'");
    target.mDoLayout = (LinearLayout) view;
    // The single view variable is reused for each lookup. Every assignment stands alone, so the
    // order of lookups does not affect the result.
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (AVLoadingIndicatorView) view;
    view = finder.findRequiredView(source, R.id.order_code, "field 'mOrderCode'");
    target.mOrderCode = (TextView) view;
    view = finder.findRequiredView(source, R.id.send_btn, "field 'mSendBtn'");
    target.mSendBtn = (Button) view;
  }

  /**
   * Drops every reference that inject set, so any later use of these fields throws
   * NullPointerException until inject runs again.
   */
  public static void reset(OrderDetailActivity target) {
    target.mStatusText = null;
    target.mNameEdit = null;
    target.mPhoneNum = null;
    target.mAddressEdit = null;
    target.mAddInfo = null;
    target.mUserPhoto = null;
    target.mLeaderName = null;
    target.mUserView = null;
    target.mImage = null;
    target.mGoodsTitle = null;
    target.mGoodsPrice = null;
    target.mGoodsNum = null;
    target.mTotalNum = null;
    target.mTotalPrice = null;
    target.mCreateTime = null;
    target.mContactLeader = null;
    target.mCancelOrder = null;
    target.mPayBtn = null;
    target.mDataLayout = null;
    target.mDoLayout = null;
    target.mProgress = null;
    target.mOrderCode = null;
    target.mSendBtn = null;
  }
}
