/*
 * Binds AddGoodsActivity's name and description EditTexts and its ImagePickerGridView by view id
 * from the given source, casting each found view to its field's type, and reset nulls the same
 * three fields. Each lookup is required, with the field name as its description.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quanovex.androidframework.widget.ImagePickerGridView;
import com.quanovex.cloudtour2.R;

public class AddGoodsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddGoodsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_edit, "field 'mNameEdit'");
    target.mNameEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.desc_edit, "field 'mDescEdit'");
    target.mDescEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.imageGrid, "field 'mImageGrid'");
    target.mImageGrid = (ImagePickerGridView) view;
  }

  public static void reset(AddGoodsActivity target) {
    target.mNameEdit = null;
    target.mDescEdit = null;
    target.mImageGrid = null;
  }
}
