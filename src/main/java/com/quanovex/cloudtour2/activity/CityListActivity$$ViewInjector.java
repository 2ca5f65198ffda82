/*
 * Binds CityListActivity's view fields. inject finds the listView and progress views in the
 * source, requiring both, and casts them into mListView and mProgress; reset sets both fields back
 * to null.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;

public class CityListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CityListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (AVLoadingIndicatorView) view;
  }

  public static void reset(CityListActivity target) {
    target.mListView = null;
    target.mProgress = null;
  }
}
