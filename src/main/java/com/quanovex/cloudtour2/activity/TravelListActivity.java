package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.TravelFragment;

import org.apache.commons.lang.StringUtils;

/**
 * Hosts a TravelFragment with the intent's extras as its arguments (areaId/areaName, userId, ...), titled with
 * areaName where one is given. The other list hosts extend it with their own fragment and title.
 */
public class TravelListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String areaName = getIntent().getStringExtra("areaName");
        toolbar.setTitle(StringUtils.isNotBlank(areaName) ? areaName : listTitle());
        setSupportActionBar(toolbar);
        Fragment fragment = newFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment).commit();
    }

    protected String listTitle() {
        return "游记";
    }

    protected Fragment newFragment() {
        return new TravelFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
