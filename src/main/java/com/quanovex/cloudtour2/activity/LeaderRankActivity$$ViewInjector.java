/*
 * Binds the two views of LeaderRankActivity's layout into its list and progress fields: inject
 * looks each one up by id as a required view and casts it, and reset sets both fields back to
 * null.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

public class LeaderRankActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LeaderRankActivity target, Object source) {
    View view;
    // The description string is what ButterKnife names in its error when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (AutoLoadRefreshListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (AVLoadingIndicatorView) view;
  }

  public static void reset(LeaderRankActivity target) {
    target.mListView = null;
    target.mProgress = null;
  }
}
