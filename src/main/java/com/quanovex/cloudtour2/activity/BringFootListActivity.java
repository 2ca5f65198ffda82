/*
 * Shows the footprint list for one bring ID passed in the launching intent. onCreate reads the
 * "bringId" extra and hands it to a new FootprintFragment through its arguments bundle. That
 * fragment is placed in the fragmentContent container, and the toolbar's home button closes the
 * screen.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.FootprintFragment;

public class BringFootListActivity extends AppCompatActivity {
    private int bringId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bring_foot_list);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing extra yields 0, which is treated as no ID and ends the activity.
        bringId = getIntent().getIntExtra("bringId",0);
        if(bringId==0){
            finish();
        }
        FootprintFragment fragment = new FootprintFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bringId", bringId);
        fragment.setArguments(bundle);
        setSupportActionBar(toolbar);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
