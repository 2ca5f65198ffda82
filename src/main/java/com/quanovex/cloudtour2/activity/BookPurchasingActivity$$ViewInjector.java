/*
 * Binds the sixteen widgets of BookPurchasingActivity to its fields and unbinds them. inject looks
 * up each one by layout id in the given source and casts it to the field's declared type, and
 * reset nulls the same fields so the activity stops holding the views. Both methods cover the same
 * set of fields, so a field added to or removed from one must be matched in the other.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.cloudtour2.R;

public class BookPurchasingActivity$$ViewInjector {
  /**
   * Every lookup is required, so a view missing from the layout makes findRequiredView fail, with
   * the quoted field name in its message. The casts assume each id's view in the layout has the
   * field's type, and a mismatch raises ClassCastException here rather than at first use.
   */
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.BookPurchasingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_edit, "field 'mNameEdit'");
    target.mNameEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.phone_num, "field 'mPhoneNum'");
    target.mPhoneNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.address_edit, "field 'mAddressText'");
    target.mAddressText = (TextView) view;
    view = finder.findRequiredView(source, R.id.add_info, "field 'mAddressView'");
    target.mAddressView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.purchasing_image, "field 'mPurchasingImage'");
    target.mPurchasingImage = (SimpleDraweeView) view;
    view = finder.findRequiredView(source, R.id.purchasing_goods_name, "field 'mPurchasingGoodsName'");
    target.mPurchasingGoodsName = (TextView) view;
    view = finder.findRequiredView(source, R.id.purchasing_goods_price, "field 'mPurchasingGoodsPrice'");
    target.mPurchasingGoodsPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_price, "field 'mTotalPrice'");
    target.mTotalPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.ali_pay_btn, "field 'mAliPayBtn'");
    target.mAliPayBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.pay_weChat_btn, "field 'mPayWeChatBtn'");
    target.mPayWeChatBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.select_info, "field 'mSelectInfo'");
    target.mSelectInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.minus_btn, "field 'mMinusBtn'");
    target.mMinusBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.value_text, "field 'mValueText'");
    target.mValueText = (TextView) view;
    view = finder.findRequiredView(source, R.id.plus_btn, "field 'mPlusBtn'");
    target.mPlusBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.limit_num, "field 'mLimitNum'");
    target.mLimitNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.commit_btn, "field 'mCommitBtn'");
    target.mCommitBtn = (Button) view;
  }

  /**
   * Clears exactly the fields inject filled. After this call, the activity's view fields can't be
   * used until inject runs again.
   */
  public static void reset(com.quanovex.cloudtour2.activity.BookPurchasingActivity target) {
    target.mNameEdit = null;
    target.mPhoneNum = null;
    target.mAddressText = null;
    target.mAddressView = null;
    target.mPurchasingImage = null;
    target.mPurchasingGoodsName = null;
    target.mPurchasingGoodsPrice = null;
    target.mTotalPrice = null;
    target.mAliPayBtn = null;
    target.mPayWeChatBtn = null;
    target.mSelectInfo = null;
    target.mMinusBtn = null;
    target.mValueText = null;
    target.mPlusBtn = null;
    target.mLimitNum = null;
    target.mCommitBtn = null;
  }
}
