/*
 * Renders user maps as rows with name, age and photo, and makes each row open UserDetailActivity
 * for that user. The context kept from the constructor starts the activity and is cast to Activity
 * for the slide-in transition, so the adapter must be built with an Activity context.
 */
package com.quanovex.cloudtour2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.UserDetailActivity;

import java.util.List;
import java.util.Map;

public class FansListAdapter extends CommonAdapter<Map> {
    private Context context;

    public FansListAdapter(final Context context, int LayoutId, List<Map> data) {
        super(context, LayoutId, data);
        this.context = context;
    }

    @Override
    public void convert(Wrapper<Map> helper, final Map item) {
        helper.setText(R.id.name, MapUtils.getString(item, "name"));
        // The age gets the "岁" suffix; for example, an age of 25 shows "25岁".
        helper.setText(R.id.area_age, String.valueOf(MapUtils.getInt(item, "age")) + "岁");
        SimpleDraweeView image = (SimpleDraweeView) helper.getView(R.id.image);
        image.setImageURI(Uri.parse(MapUtils.getString(item, "headPath") + "/300,300"));


        // The listener is set anew on every bind, so a recycled row opens the user of the item it
        // currently shows.
        helper.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("userId", MapUtils.getInt(item, "userId"));
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, 0);
            }
        });
    }
}
