package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.PurchasingFragment;

import org.apache.commons.lang.StringUtils;

/**
 * Hosts a PurchasingFragment with the intent's extras as its arguments (areaId/areaName, userId, ...).
 */
public class PurchasingListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchasing_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String areaName = getIntent().getStringExtra("areaName");
        if (StringUtils.isNotBlank(areaName)) {
            toolbar.setTitle(areaName);
        }
        setSupportActionBar(toolbar);
        PurchasingFragment fragment = new PurchasingFragment();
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
