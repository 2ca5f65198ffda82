/*
 * Renders comment maps into rows of item_comment_list showing the author's photo, gender icon,
 * name, comment text and a relative time. Every field is read from the map by key through
 * MapUtils.
 */
package com.quanovex.cloudtour2.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.utils.DateUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommentListAdapter extends CommonAdapter<Map> {

    public CommentListAdapter(Context context, List<Map> data) {
        super(context, R.layout.item_comment_list, data);
    }

    @Override
    public void convert(Wrapper<Map> helper, Map item) {
        SimpleDraweeView userPhoto = (SimpleDraweeView) helper.getView(R.id.image);
        // "/300,300" is appended to headPath before parsing; for example, a headPath of X becomes
        // the URI X/300,300.
        userPhoto.setImageURI(Uri.parse(MapUtils.getString(item, "headPath") + "/300,300"));
        ImageView gender = (ImageView) helper.getView(R.id.gender);
        String sex = MapUtils.getString(item, "sex");
        // Only "男" and "女" set an icon. Any other value clears the icon a recycled row may still
        // show.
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
        helper.setText(R.id.name, MapUtils.getString(item, "name"));
        // The body comes from "text", or from "comment" when "text" is blank, so maps carrying
        // either key show a body.
        String content = MapUtils.getString(item, "text");
        if (StringUtils.isBlank(content))
            content = MapUtils.getString(item, "comment");
        helper.setText(R.id.content, content);
        // createTime is read as a long and turned into display text by DateUtils.niceTime.
        helper.setText(R.id.time, DateUtils.niceTime(MapUtils.getLong(item, "createTime")));
    }
}
