/*
 * Lets the user build an ordered mix of text and image blocks in a scrolling column above a
 * two-button bar. The text button appends an empty text field, and the image button opens
 * PhotoAlbumActivity. The host activity must forward onActivityResult so that the chosen paths
 * become image blocks followed by a fresh text field. Each image block keeps its path as its view
 * tag, which getData reads back together with the non-blank texts in display order.
 */
package com.quanovex.cloudtour2.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.activity.PhotoAlbumActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图文编辑：由文字块和图片块组成，getData返回 {text:文字} 或 {image:本地路径或网址} 的列表
 */
public class ImageTextEditor extends LinearLayout implements View.OnClickListener {
    private static final int REQUEST_IMAGE = 2001;

    private LinearLayout blocks;
    private TextView addTextBtn;
    private TextView addImageBtn;
    /**
     * Set when the album is opened and cleared on the first matching result, so a later result
     * with the same request code adds nothing.
     */
    private boolean waitingImage;

    public ImageTextEditor(Context context) {
        super(context);
        init();
    }

    public ImageTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        blocks = new LinearLayout(getContext());
        blocks.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(blocks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 makes the scroll area take whatever height the button bar
        // leaves.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getContext());
        addTextBtn = button("添加文字");
        addImageBtn = button("添加图片");
        bar.addView(addTextBtn, new LayoutParams(0, dp(40), 1));
        bar.addView(addImageBtn, new LayoutParams(0, dp(40), 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts with one empty text block, so there is a place to type from the start.
        addTextBlock("");
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.rgb(0x33, 0x99, 0xcc));
        view.setOnClickListener(this);
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, 40dp at density 1.5 gives 60 + 0.5, which
        // truncates to 60.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private EditText addTextBlock(String text) {
        EditText editText = new EditText(getContext());
        editText.setHint("请输入文字");
        editText.setText(text);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setMinLines(3);
        blocks.addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    private void addImageBlock(String path) {
        final FrameLayout block = new FrameLayout(getContext());
        // The tag carries the path that getData reports for this block.
        block.setTag(path);
        SimpleDraweeView image = new SimpleDraweeView(getContext());
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        image.setImageURI(Uri.parse(path.startsWith("http://") || path.startsWith("https://") ? path : "file://" + path));
        block.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));
        TextView delete = new TextView(getContext());
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        delete.setPadding(dp(8), dp(4), dp(8), dp(4));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the whole frame, image and button together, from the block list.
                blocks.removeView(block);
            }
        });
        block.addView(delete, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(4);
        lp.bottomMargin = dp(4);
        blocks.addView(block, lp);
    }

    /**
     * 按顺序返回内容，空白文字不计
     */
    public List<Map> getData() {
        List<Map> data = new ArrayList<>();
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View child = blocks.getChildAt(i);
            Map map = new HashMap();
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                // Skips whitespace-only blocks; text that is kept is returned untrimmed.
                if (text.trim().isEmpty()) {
                    continue;
                }
                map.put("text", text);
            } else {
                // Any other child is an image frame, so its tag is the path.
                map.put("image", child.getTag());
            }
            data.add(map);
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        if (v == addTextBtn) {
            addTextBlock("").requestFocus();
        } else if (v == addImageBtn) {
            Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
            // Asks the album for at most 9 pictures per pick.
            intent.putExtra("size", 9);
            waitingImage = true;
            getActivity().startActivityForResult(intent, REQUEST_IMAGE);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks down the chain of wrapped contexts until it reaches the Activity that can start
        // the album and receive its result.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * 所在界面须把选图结果转给本控件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and any result that arrives when no pick is pending. The
        // flag is cleared before the result code is checked, so a cancelled pick also ends the
        // wait.
        if (requestCode != REQUEST_IMAGE || !waitingImage) {
            return;
        }
        waitingImage = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> images = (List<String>) data.getSerializableExtra("imageList");
        if (images == null || images.isEmpty()) {
            return;
        }
        // Drops a trailing text block only if it is completely empty, so the images follow the
        // previous content; a block holding only spaces stays. For example, ["hi", ""] plus two
        // images becomes ["hi", image, image, ""].
        View last = blocks.getChildAt(blocks.getChildCount() - 1);
        if (last instanceof EditText && ((EditText) last).getText().length() == 0) {
            blocks.removeView(last);
        }
        for (String path : images) {
            addImageBlock(path);
        }
        // Adds a new empty text block after the images so the user can keep typing.
        addTextBlock("");
    }
}
