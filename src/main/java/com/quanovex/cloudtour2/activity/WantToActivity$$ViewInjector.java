/*
 * Binds WantToActivity's list view and loading indicator to its fields by id, and reset nulls
 * both. Each cast assumes the layout view with that id has the field's class.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

public class WantToActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.activity.WantToActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (AutoLoadRefreshListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = (AVLoadingIndicatorView) view;
  }

  public static void reset(com.quanovex.cloudtour2.activity.WantToActivity target) {
    target.listView = null;
    target.progress = null;
  }
}
