/*
 * Connects FansListActivity's list view and loading indicator to their views by resource id
 * through the ButterKnife Finder, casting each to its project widget type; reset sets both fields
 * back to null.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

public class FansListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.FansListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (AutoLoadRefreshListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (AVLoadingIndicatorView) view;
  }

  public static void reset(com.quanovex.cloudtour2.activity.FansListActivity target) {
    target.mListView = null;
    target.mProgress = null;
  }
}
