package com.quanovex.cloudtour2.activity;

import android.support.v4.app.Fragment;

import com.quanovex.cloudtour2.fragment.FollowTourFragment;

/**
 * Hosts a FollowTourFragment as TravelListActivity hosts its list.
 */
public class FollowTourListActivity extends TravelListActivity {

    @Override
    protected String listTitle() {
        return "跟团游";
    }

    @Override
    protected Fragment newFragment() {
        return new FollowTourFragment();
    }
}
