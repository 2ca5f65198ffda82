/*
 * Binds the fragment's four TextView fields to views found by id in the given source, and clears
 * them again. inject must run after the layout is inflated, and reset when that view is torn down,
 * so the fragment keeps no views that no longer exist.
 */
package com.quanovex.cloudtour2.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quanovex.cloudtour2.R;

public class IndexHeadFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.quanovex.cloudtour2.fragment.IndexHeadFragment target, Object source) {
        View view;
        // findRequiredView fails when the id is missing, and the quoted text names the field in
        // that error.
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.leader_num, "field 'mLeaderNum'");
        target.mLeaderNum = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.footprint_num, "field 'mFootprintNum'");
        target.mFootprintNum = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.to_search_btn, "field 'mToSearchBtn'");
        target.mToSearchBtn = (android.widget.TextView) view;
    }

    public static void reset(com.quanovex.cloudtour2.fragment.IndexHeadFragment target) {
        target.mTitle = null;
        target.mLeaderNum = null;
        target.mFootprintNum = null;
        target.mToSearchBtn = null;
    }
}
