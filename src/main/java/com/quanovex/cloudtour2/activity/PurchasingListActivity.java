/*
 * Reuses TravelListActivity, supplying only the title 海带 and a PurchasingFragment as the list to
 * show.
 */
package com.quanovex.cloudtour2.activity;

import android.support.v4.app.Fragment;

import com.quanovex.cloudtour2.fragment.PurchasingFragment;

/**
 * Hosts a PurchasingFragment as TravelListActivity hosts its list.
 */
public class PurchasingListActivity extends TravelListActivity {

    @Override
    protected String listTitle() {
        return "海带";
    }

    @Override
    protected Fragment newFragment() {
        return new PurchasingFragment();
    }
}
