package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 编辑特长：添加、删除，完成后把整张列表放在 "special" 中返回。
 */
public class AddSpecialActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText specialEdit;
    private ArrayList<String> specialList;
    private SpecialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_special);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        specialList = getIntent().getStringArrayListExtra("special");
        if (specialList == null) {
            specialList = new ArrayList<>();
        }
        specialEdit = (EditText) findViewById(R.id.special_edit);
        findViewById(R.id.add_btn).setOnClickListener(this);
        adapter = new SpecialAdapter(this, specialList);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_special, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.commit:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("special", specialList);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        String special = specialEdit.getText().toString().trim();
        if (StringUtils.isBlank(special)) {
            ToastUtils.showShort(this, "请输入特长");
            return;
        }
        specialList.add(special);
        specialEdit.setText("");
        adapter.notifyDataSetChanged();
    }

    public class SpecialAdapter extends CommonAdapter<String> {

        public SpecialAdapter(Context context, List<String> list) {
            super(context, R.layout.item_special, list);
        }

        @Override
        public void convert(final Wrapper<String> wrapper, String item) {
            wrapper.setText(R.id.text, item);
            wrapper.getView(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(wrapper.getPosition(), true);
                }
            });
        }
    }
}
