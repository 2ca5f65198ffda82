package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.FootprintFragment;

import org.apache.commons.lang.StringUtils;

/**
 * Hosts a FootprintFragment with the intent's extras as its arguments (areaId/areaName, userId, ...).
 */
public class FootprintListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String areaName = getIntent().getStringExtra("areaName");
        if (StringUtils.isNotBlank(areaName)) {
            toolbar.setTitle(areaName);
        }
        setSupportActionBar(toolbar);
        FootprintFragment fragment = new FootprintFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment).commit();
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
