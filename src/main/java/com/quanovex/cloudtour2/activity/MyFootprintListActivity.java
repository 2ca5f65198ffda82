/*
 * Hosts a FootprintFragment for the user held by MyApplication. The intent's type extra decides
 * whether it lists published or collected footprints, and the toolbar is titled to match.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.fragment.FootprintFragment;

import org.apache.commons.lang.StringUtils;

public class MyFootprintListActivity extends AppCompatActivity {

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footprint_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        type = getIntent().getStringExtra("type");
        FootprintFragment fragment = new FootprintFragment();
        Bundle args = new Bundle();
        // The user id comes from MyApplication's stored user info rather than from the intent.
        args.putInt("userId", MyApplication.getUserInfo().getUserId());
        // any non-blank "type" shows published footprints, otherwise collected ones
        if (StringUtils.isNotBlank(type)) {
            // isPublished is set only in this branch; in the other the fragment gets no such key.
            args.putBoolean("isCollect", false);
            args.putBoolean("isPublished", true);
            toolbar.setTitle("我发布的足迹");
        } else {
            args.putBoolean("isCollect", true);
            toolbar.setTitle("我收藏的足迹");
        }
        fragment.setArguments(args);
        setSupportActionBar(toolbar);
        // replace drops any fragment already in fragmentContent, so each onCreate, including after
        // recreation, installs a fresh fragment with these arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item
                .getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
