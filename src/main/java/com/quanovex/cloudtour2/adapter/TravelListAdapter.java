/*
 * Binds each travel-log map to a row showing a cover image, poster avatar, title and gender icon.
 * A row tap opens HtmlActivity with the whole map, the plain coverImg URL and type "log". An
 * avatar tap opens UserDetailActivity. Both the avatar and the row get long-click listeners that
 * return false.
 */
package com.quanovex.cloudtour2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.HtmlActivity;
import com.quanovex.cloudtour2.activity.UserDetailActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @Describe 游记列表
 */
public class TravelListAdapter extends CommonAdapter<Map> {
    private Context context;
    /**
     * Read in convert on each bind and set through setItemViewClickable; starts as true.
     */
    private boolean clickable;

    public TravelListAdapter(Context context, int LayoutId, List<Map> list) {
        super(context, LayoutId, list);
        this.context = context;
        this.clickable = true;
    }

    @Override
    public void convert(Wrapper<Map> wrapper, final Map map) {
        SimpleDraweeView image = wrapper.getView(R.id.image);
        SimpleDraweeView userPhoto = wrapper.getView(R.id.user_photo);
        // The "/1280,768" suffix applies to this list image only; the detail page gets the plain
        // coverImg URL.
        image.setImageURI(Uri.parse(MapUtils.getString(map, "coverImg") + "/1280,768"));
        userPhoto.setImageURI(Uri.parse(MapUtils.getString(map, "headPath")));

        wrapper.setText(R.id.title, MapUtils.getString(map, "title"));
        final int userId = MapUtils.getInt(map, "userId");
        ImageView gender = wrapper.getView(R.id.gender);
        String sex = MapUtils.getString(map, "sex");
        // Values other than 男 and 女 (a missing sex reads as "") clear the icon a recycled row may
        // still show.
        switch (sex) {
            case "男":
                gender.setImageResource(R.mipmap.icon_man);
                break;
            case "女":
                gender.setImageResource(R.mipmap.icon_female);
                break;
            default:
                gender.setImageDrawable(null);
                break;
        }

        // Each bind sets the row listener anew, so a row never keeps a listener that captured
        // another map.
        if (clickable) {
            wrapper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("data", (Serializable) map);
                    intent.putExtra("imageUrl",MapUtils.getString(map,"coverImg"));
                    intent.putExtra("type", "log");
                    context.startActivity(intent);
                }
            });
        } else {
            // setOnClickListener makes the view clickable again even when given null, so
            // setClickable(false) has to follow it.
            wrapper.getView().setOnClickListener(null);
            wrapper.getView().setClickable(false);
        }

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                // The next line casts the context to Activity for the slide-in transition, so this
                // adapter needs an Activity context.
                intent.putExtra("userId", userId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, 0);
            }
        });

        // Setting the listener makes the avatar long-clickable, and returning false leaves each
        // long press unconsumed.
        userPhoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // The whole row gets the same unconsumed long press.
        wrapper.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * Takes effect as rows are bound again: a row bound while not clickable loses the listener.
     */
    public void setItemViewClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
