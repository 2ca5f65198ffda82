/*
 * Binds the two views of MyCaredListActivity to its fields by id, looked up in source through
 * finder. Each is required, so a missing id fails there, named by the given field text, and reset
 * clears both fields.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class MyCaredListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyCaredListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (com.quanovex.cloudtour2.widget.AutoLoadRefreshListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (com.quanovex.cloudtour2.widget.AVLoadingIndicatorView) view;
  }

  public static void reset(MyCaredListActivity target) {
    target.mListView = null;
    target.mProgress = null;
  }
}
