/*
 * Renders tour maps as rows with cover image, title and departure date. By default, tapping a row
 * opens HtmlActivity with the whole map as type "route". setItemViewClickable turns that tap
 * handling off for rows bound afterwards.
 */
package com.quanovex.cloudtour2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.HtmlActivity;
import com.quanovex.cloudtour2.utils.DateUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FollowTourAdapter extends CommonAdapter<Map> {
    /**
     * Read on each bind; true by default.
     */
    private boolean clickable = true;

    public FollowTourAdapter(Context context, int LayoutId, List<Map> data) {
        super(context, LayoutId, data);
    }

    @Override
    public void convert(Wrapper<Map> helper, final Map item) {
        SimpleDraweeView image = (SimpleDraweeView) helper.getView(R.id.image);
        image.setImageURI(Uri.parse(MapUtils.getString(item, "coverImg") + "/1280,768"));
        helper.setText(R.id.title, MapUtils.getString(item, "title"));
        // departureTime is formatted as yyyy-MM-dd and followed by "出发".
        helper.setText(R.id.start_time, DateUtils.dateFormat(MapUtils.getLong(item, "departureTime"), "yyyy-MM-dd") + "出发");
        // When clickable is false, this bind leaves the row's click listener as it was.
        if (clickable)
            helper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HtmlActivity.class);
                    // The item map is cast to Serializable for the extra, so the map instances in
                    // the list must be serializable.
                    intent.putExtra("data", (Serializable) item);
                    intent.putExtra("imageUrl", MapUtils.getString(item, "coverImg"));
                    intent.putExtra("type", "route");
                    context.startActivity(intent);
                }
            });
        // Returning false reports the long press as not consumed.
        helper.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * 是否响应点击事件
     */
    public void setItemViewClickable(boolean clickable) {
        // Affects only rows bound after the call, since convert reads the flag at bind time.
        this.clickable = clickable;
    }
}
