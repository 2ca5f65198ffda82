/*
 * Adapter that shows each area map as one row, writing its "cnAreaName" value into the name view.
 * The row layout id is chosen by the caller.
 */
package com.quanovex.cloudtour2.adapter;

import android.content.Context;

import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;

import java.util.List;
import java.util.Map;

public class AreaListAdapter extends CommonAdapter<Map> {
    public AreaListAdapter(Context context, int LayoutId, List data) {
        super(context, LayoutId, data);
    }

    @Override
    public void convert(Wrapper<Map> helper, Map item) {
        helper.setText(R.id.name, MapUtils.getString(item, "cnAreaName"));
    }
}
