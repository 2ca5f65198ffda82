/*
 * Binds the two list-screen views of SelectPurchasingActivity into its fields by id, and clears
 * them again; inject must run before the activity touches either field.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

public class SelectPurchasingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.SelectPurchasingActivity target, Object source) {
    View view;
    // Each lookup is required: a layout lacking the id fails, and the quoted text names the field
    // in that failure.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (AutoLoadRefreshListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (AVLoadingIndicatorView) view;
  }

  public static void reset(com.quanovex.cloudtour2.activity.SelectPurchasingActivity target) {
    target.mListView = null;
    target.mProgress = null;
  }
}
