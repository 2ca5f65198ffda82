/*
 * Fills index list rows from Maps with a cover image, avatar, title, gender icon and type label.
 * Tapping a row opens HtmlActivity with the item map and its type.
 */
package com.quanovex.cloudtour2.adapter;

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

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IndexListAdapter extends CommonAdapter<Map> implements View.OnClickListener {


    public IndexListAdapter(Context context, int LayoutId, List<Map> list) {
        super(context, LayoutId, list);
    }

    @Override
    public void convert(Wrapper<Map> holder, final Map item) {
        final String type = MapUtils.getString(item, "type");
        SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.travel_image);
        SimpleDraweeView userPhoto = (SimpleDraweeView) holder.getView(R.id.travel_user_photo);
        // The cover always gets the "/1280,768" size suffix; headPath is used as given.
        image.setImageURI(Uri.parse(MapUtils.getString(item, "coverImg") + "/1280,768"));
        userPhoto.setImageURI(Uri.parse(MapUtils.getString(item,"headPath")));

        holder.setText(R.id.travel_title, MapUtils.getString(item, "title"));
        ImageView gender = (ImageView) holder.getView(R.id.travel_gender);
        String sex = MapUtils.getString(item, "sex", "");
        // Only the two listed values set an icon; any other leaves the recycled row's icon.
        switch (sex) {
            case "男":
                gender.setImageResource(R.mipmap.icon_man);
                break;
            case "女":
                gender.setImageResource(R.mipmap.icon_female);
                break;
        }
        // Four known types map to labels; any other type keeps the previous label text.
        if (StringUtils.equals(type,"log")) {
            holder.setText(R.id.type,"完美游记");
        }else if(StringUtils.equals(type,"route")) {
            holder.setText(R.id.type,"跟TA游");
        }else if (StringUtils.equals(type,"step")) {
            holder.setText(R.id.type,"足迹");
        }else if (StringUtils.equals(type,"bring")) {
            holder.setText(R.id.type,"海带行动");
        }
        // A new listener per bind captures this item and its type, so a recycled row opens its
        // current item.
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,HtmlActivity.class);
                intent.putExtra("data",(Serializable) item);
                intent.putExtra("type",type);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
