package com.quanovex.cloudtour2.activity;

import android.support.v4.app.Fragment;

import com.quanovex.cloudtour2.fragment.FootprintFragment;

/**
 * Hosts a FootprintFragment as TravelListActivity hosts its list.
 */
public class FootprintListActivity extends TravelListActivity {

    @Override
    protected String listTitle() {
        return "足迹";
    }

    @Override
    protected Fragment newFragment() {
        return new FootprintFragment();
    }
}
