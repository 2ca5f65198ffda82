/*
 * Binds CommentListActivity's views. inject finds the required progress and listView views in the
 * source and casts them into mProgress and the AutoLoadRefreshListView field mListView; reset
 * clears both fields again.
 */
package com.quanovex.cloudtour2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

public class CommentListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (AVLoadingIndicatorView) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (AutoLoadRefreshListView) view;
  }

  public static void reset(CommentListActivity target) {
    target.mProgress = null;
    target.mListView = null;
  }
}
