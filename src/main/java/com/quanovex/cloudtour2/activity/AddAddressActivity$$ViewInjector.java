/*
 * Binds the three EditText fields of AddAddressActivity from the given source by view id, casting
 * each found view, and reset sets the same fields back to null. Every lookup is required, and the
 * description string names the field for the library's error when a view is missing.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class AddAddressActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AddAddressActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_edit, "field 'mNameEdit'");
        target.mNameEdit = (EditText) view;
        view = finder.findRequiredView(source, R.id.phone_edit, "field 'mPhoneEdit'");
        target.mPhoneEdit = (EditText) view;
        view = finder.findRequiredView(source, R.id.desc_edit, "field 'mDescEdit'");
        target.mDescEdit = (EditText) view;
    }

    public static void reset(AddAddressActivity target) {
        target.mNameEdit = null;
        target.mPhoneEdit = null;
        target.mDescEdit = null;
    }
}
