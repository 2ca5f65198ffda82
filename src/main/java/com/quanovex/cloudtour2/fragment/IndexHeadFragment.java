/*
 * Shows a cover image with a title, leader count and footprint count at the top of an index
 * screen, and opens the search screen from a button. onCreateView inflates the layout, binds its
 * views and requests the cover. The reply comes back through httpClientSuccess tagged 1000, which
 * shows the image and passes the data map to a background task. That task stores the map as JSON
 * through DataDao. refreshData fills the text fields and the image from a map given by the caller,
 * and imageUri is shared between these paths and the inner pager adapter.
 */
package com.quanovex.cloudtour2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.HackyViewPager;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.SearchIndexActivity;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.DataDao;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;

import java.util.Map;

/**
 * Serves as its own HTTP callback, click listener and background task handler, so each reply or
 * task is told apart by the tag or task id it was started with.
 */
public class IndexHeadFragment extends Fragment implements HttpClient.HttpClientHandler, View.OnClickListener, AsyncTask.AsyncTaskHandler {

    private View view;
    private SimpleDraweeView simpleDraweeView;
    private Context context;
    private AVLoadingIndicatorView progress;
    private LinearLayout infoView;
    private HackyViewPager pager;
    /**
     * Task id for caching the cover data; doInBackground and onPostExecute switch on it.
     */
    private static final int SAVE_DATA = 1010;

    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.leader_num)
    TextView mLeaderNum;
    @InjectView(R.id.footprint_num)
    TextView mFootprintNum;

    @InjectView(R.id.to_search_btn)
    TextView mToSearchBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_index_head2, container, false);
        // Injection fills mTitle and the other annotated fields, so it must come before
        // mToSearchBtn is used below.
        ButterKnife.inject(this, view);
        simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.image);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);
        infoView = (LinearLayout) view.findViewById(R.id.result_layout);
        context = getActivity();
        // The tag 1000 comes back as what in httpClientSuccess and selects the case that shows the
        // cover.
        HttpService.homeCover(1000, this);
        // The loading indicator stays visible until one of the two HTTP callbacks hides it.
        progress.setVisibility(View.VISIBLE);
        mToSearchBtn.setOnClickListener(this);
        return view;
    }

    /**
     * Last cover address, set by the cover reply or by refreshData; the pager adapter reads it for
     * every page.
     */
    private String imageUri;

    @Override
    public <T> void httpClientSuccess(T what, HttpResult<T> httpResult) {
        // Hidden before the result checks, so an empty or failed reply does not leave the
        // indicator showing.
        progress.setVisibility(View.GONE);
        JsonResult result = (JsonResult) httpResult.getResult();
        if (result == null) {
            ToastUtils.showShort(context, R.string.serverError);
            return;
        }
        if (!result.isSuccess()) {
            ToastUtils.showShort(context, result.getMsg());
            return;
        }
        // The tag given to HttpService returns unchanged as what; only 1000 is handled, and other
        // tags fall through.
        switch ((int) what) {
            case 1000:
                Map res = (Map) result.getData();
                imageUri = MapUtils.getString(res, "coverImg");
                simpleDraweeView.setImageURI(Uri.parse(imageUri));
                // cache the cover data in the background
                AsyncTask<Object> task = new AsyncTask<>(SAVE_DATA, this);
                // The data map becomes the task's first parameter and is read back as params[0] in
                // doInBackground.
                task.run(res);
                break;
        }
    }

    /**
     * Fills the header from a caller's map, and a null map leaves it as it is. Only this path
     * makes the result layout visible; the cover reply never does.
     */
    public void refreshData(Map map) {
        if (map != null) {
            infoView.setVisibility(View.VISIBLE);
            mTitle.setText(MapUtils.getString(map, "title"));
            // Joining with an empty string turns the int into text, so setText shows the number
            // instead of treating it as a resource id.
            mLeaderNum.setText("" + MapUtils.getInt(map, "leaderCount"));
            mFootprintNum.setText("" + MapUtils.getInt(map, "stepCount"));
            imageUri = MapUtils.getString(map, "coverImg");
            simpleDraweeView.setImageURI(Uri.parse(imageUri));
        }
    }


    @Override
    public <T> void httpClientError(T what, HttpResult<T> httpResult) {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected fields through the generated injector, so they do not outlive the
        // destroyed view.
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        // A reference comparison is enough here because this listener is set only on the search
        // button.
        if (v == mToSearchBtn) {
            Intent intent = new Intent(getActivity(), SearchIndexActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Pager adapter with three pages that each show the current imageUri; each page is a new view
     * added to the container and removed again in destroyItem.
     */
    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page object is its own view, because instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());
            simpleDraweeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            simpleDraweeView.setImageURI(Uri.parse(imageUri));
            container.addView(simpleDraweeView);

            return simpleDraweeView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }

    @Override
    public Object doInBackground(Object taskId, AsyncTask task, Object... params) {
        switch ((int) taskId) {
            case SAVE_DATA:
                Map res = (Map) params[0];
                // A null map is skipped, so nothing is written for it.
                if(res!=null) {
                    DataDao.getInstance().insertIndexImg(context, JsonUtils.toJson(res));
                }
                break;
        }
        // Nothing is returned, so onPostExecute receives null for this task.
        return null;
    }

    @Override
    public void onProgressUpdate(Object taskId, Object[] params) {

    }

    @Override
    public void onPostExecute(Object taskId, Object result) {
        switch ((int) taskId) {
            case SAVE_DATA:

                break;
        }
    }
}
