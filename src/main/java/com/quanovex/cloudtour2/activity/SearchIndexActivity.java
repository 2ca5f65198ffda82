/*
 * Lets the user search four content lists, shown as tabs in a pager, by keyword. The search button
 * and the keyboard's search action both go through search(). The first non-blank search builds the
 * four list fragments, attaches them to the pager and tab indicator, and gives each the keywords.
 * Later searches pass the new keywords to each fragment's search() and leave the pager as it is.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.viewpager.TabPageIndicator;
import com.quanovex.androidframework.widget.viewpager.TitleFragmentPagerAdapter;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.FollowTourFragment;
import com.quanovex.cloudtour2.fragment.FootprintFragment;
import com.quanovex.cloudtour2.fragment.PurchasingFragment;
import com.quanovex.cloudtour2.fragment.TravelFragment;

import org.apache.commons.lang.StringUtils;

/**
 * 搜索游记、跟团游、足迹和海带。第一次搜索时以关键字建立四个列表，之后交给它们的 search()。
 */
public class SearchIndexActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Read on every search; the same field feeds both the first build and later searches.
     */
    EditText mSearchEdit;
    private TravelFragment travelFragment;
    private FollowTourFragment followTourFragment;
    private FootprintFragment footprintFragment;
    private PurchasingFragment purchasingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_index);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.setOnEditorActionListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        search();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action returns false, so the framework's default handling for it still
        // applies. Only the search action is consumed.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        search();
        return true;
    }

    private void search() {
        // Trimmed first, so input made only of spaces counts as blank below.
        String words = mSearchEdit.getText().toString().trim();
        if (StringUtils.isBlank(words)) {
            ToastUtils.showShort(this, "请输入关键字");
        } else if (travelFragment == null) {
            // One Bundle instance holding "keywords" becomes the arguments of all four fragments.
            Bundle args = new Bundle();
            args.putString("keywords", words);
            travelFragment = new TravelFragment();
            travelFragment.setArguments(args);
            followTourFragment = new FollowTourFragment();
            followTourFragment.setArguments(args);
            footprintFragment = new FootprintFragment();
            footprintFragment.setArguments(args);
            purchasingFragment = new PurchasingFragment();
            purchasingFragment.setArguments(args);
            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            // With four tabs, keeping three offscreen pages means no page is destroyed while
            // switching tabs, so each keeps its loaded list.
            pager.setOffscreenPageLimit(3);
            pager.setAdapter(new TitleFragmentPagerAdapter(getSupportFragmentManager(), new String[]{
                    "游记", "跟团游", "足迹", "海带"}, new Fragment[]{travelFragment, followTourFragment, footprintFragment, purchasingFragment}));
            TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        } else {
            // The tabs already exist, so each list is told about the new keywords instead of being
            // rebuilt.
            travelFragment.search(words);
            followTourFragment.search(words);
            footprintFragment.search(words);
            purchasingFragment.search(words);
        }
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
