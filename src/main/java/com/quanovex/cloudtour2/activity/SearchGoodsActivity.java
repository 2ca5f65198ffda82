/*
 * Searches items by a keyword typed into the toolbar field, started either by the button or by the
 * keyboard's search action. The first non-blank query creates a PurchasingFragment with the
 * keywords as an argument and puts it in the content container. Later queries call search() on
 * that same fragment instead of replacing it.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.PurchasingFragment;

import org.apache.commons.lang.StringUtils;

/**
 * 搜索海带。第一次搜索时以关键字建立列表，之后交给它的 search()。
 */
public class SearchGoodsActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    EditText mSearchEdit;
    private PurchasingFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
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
        // Other editor actions return false so their default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        search();
        return true;
    }

    private void search() {
        String words = mSearchEdit.getText().toString().trim();
        // Blank input only shows a hint and leaves the fragment untouched.
        if (StringUtils.isBlank(words)) {
            ToastUtils.showShort(this, "请输入关键字");
        } else if (fragment == null) {
            fragment = new PurchasingFragment();
            Bundle args = new Bundle();
            args.putString("keywords", words);
            fragment.setArguments(args);
            // commit() is asynchronous, so the first keywords reach the fragment through its
            // arguments rather than through search().
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment).commit();
        } else {
            fragment.search(words);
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
