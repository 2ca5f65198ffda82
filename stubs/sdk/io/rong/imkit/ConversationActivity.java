/*
 * Stand-in for the RongCloud IM SDK's conversation screen (io.rong.imkit), which is not served here: a plain
 * one-to-one screen titled with the other user's name (extras "targetId", "title"). There is no IM server, so it
 * only lists what was typed here, kept in memory per user.
 */
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends Activity {

    /**
     * History lives only in this static map, so it is lost when the process ends, whereas
     * RongCloud's IMKit keeps conversation history in its local message store.
     */
    private static final Map<String, List<String>> messages = new HashMap<>();

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String targetId = getIntent().getStringExtra("targetId");
        if (!messages.containsKey(targetId)) {
            messages.put(targetId, new ArrayList<String>());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages.get(targetId));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    adapter.add("我：" + text);
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
        showTitle(getIntent().getStringExtra("title"));
        if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && RongIM.userInfoProvider != null) {
            new Thread() {
                @Override
                public void run() {
                    final UserInfo info = RongIM.userInfoProvider.getUserInfo(targetId);
                    if (info != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTitle(info.getName());
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private void showTitle(String title) {
        setTitle(title);
        titleView.setText(title);
    }
}
