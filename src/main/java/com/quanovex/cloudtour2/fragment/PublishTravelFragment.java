/*
 * Collects one travel-log entry: a date from a date-picker dialog, a country and city from
 * LocationPoiActivity, and rich content from an ImageTextEditor. The inflated view is cached and
 * handed back on later onCreateView calls, so entered text and picked ids last as long as the
 * fragment instance. getInfo reads the views into a new map, or, before any view exists, returns
 * the map set through setLocMap, then the one from setDataMap, then an empty map. The lifecycle
 * overrides only log.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.LocationPoiActivity;
import com.quanovex.cloudtour2.widget.ImageTextEditor;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class PublishTravelFragment extends Fragment implements View.OnClickListener{

    private View view;

    private Activity activity;
    private File file;
    private LinearLayout dialogView;
    private AlertDialog dialog;
    private com.quanovex.cloudtour2.widget.ImageTextEditor imageTextEditor;
    TextView timeView;
    private Map dataMap;
    private Map locMap;
    private ViewPager pager;

    TextView locationText;
    private int cityId;
    private int countryId;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("PublishTravelFragment", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PublishTravelFragment", "onDestroyView");
    }

    @Override
    public void onDetach() {
        Log.d("PublishTravelFragment", "onDestroyView");
        super.onDetach();
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Returns the map given to setDataMap, which getInfo may have extended with a logDate entry.
     */
    public Map getDataMap() {
        return dataMap;
    }

    /**
     * Supplies an entry for getInfo to return while no view has been created; its time value is
     * read as epoch milliseconds.
     */
    public void setDataMap(Map dataMap) {
        this.dataMap = dataMap;
    }

    public Map getLocMap() {
        return locMap;
    }

    /**
     * Takes precedence over the data map in getInfo when no view exists.
     */
    public void setLocMap(Map locMap) {
        this.locMap = locMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuse the already inflated view, detaching it from its previous parent
        if(this.view != null) {
            // A view that still has a parent cannot be added to another container without an
            // IllegalStateException, so it is detached first.
            ViewGroup p = (ViewGroup) this.view.getParent();
            if (p != null) {
                p.removeView(view);
            }
            return this.view;
        }else{
            // With a null root, layout parameters on the layout's root element are not applied
            // until the view is added to a container.
            view = inflater.inflate(R.layout.fragment_publish_travel,null);
            // Runs once per cached view, so the activity reference and click listeners are bound
            // only on first creation.
            init();
            return view;
        }

    }

    private void init() {

        activity = getActivity();
        timeView = (TextView)view.findViewById(R.id.time);
        timeView.setOnClickListener(this);

        locationText = (TextView) view.findViewById(R.id.locationText);
        locationText.setOnClickListener(this);
        imageTextEditor = (com.quanovex.cloudtour2.widget.ImageTextEditor) view.findViewById(R.id.imageTextEditor);

    }


    public Map getInfo(){
		Map info ;
		if(view == null){
			if(locMap != null){
				info = locMap;
			}else if(dataMap != null){
				long date = MapUtils.getLong(dataMap,"time");
				// dataMap is changed in place: its time millis are formatted as yyyy-MM-dd in the
				// default time zone and stored as logDate.
				dataMap.put("logDate", DateFormatUtils.format(new Date(date),"yyyy-MM-dd"));
				info = dataMap;
			}else{
				info = new HashMap();
			}
		}else{
			info = new HashMap();
			// Unlike the route form, the date goes under logDate and the shown country-and-city
			// label is sent as areaName beside the ids, which stay 0 until a location is picked.
			info.put("logDate",timeView.getText().toString());
			info.put("areaName",locationText.getText().toString());
			info.put("countryId",countryId);
			info.put("cityId",cityId);
			info.put("contentJson", imageTextEditor.getData());
		}
		return info;
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 matches the location picker launch; cancelled or empty results fall
        // through to the editor.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null){
            Map map = (Map) data.getSerializableExtra("location");
            locationText.setText(MapUtils.getString(map,"countryName") +" " + MapUtils.getString(map, "cityName"));
            cityId = MapUtils.getInt(map, "cityId");
            countryId = MapUtils.getInt(map,"countryId");
        }else{
            imageTextEditor.onActivityResult(requestCode,resultCode,data);
        }

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.time:
                Calendar mCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                        // Calendar months are zero-based, hence month + 1; a month index of 11 and
                        // day 9 give the suffix -12-09.
                        timeView.setText(String.format("%s-%s-%s", year, StringUtils.leftPad(String.valueOf(month + 1), 2, "0"), StringUtils.leftPad(String.valueOf(day), 2, "0")));
                    }
                },mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(activity.getFragmentManager(), "datePickerDialog");
                break;
            case R.id.locationText:
                Intent intent = new Intent(getActivity()
                        , LocationPoiActivity.class);
                intent.putExtra("showLocation",false);
                // Started on the host activity, so this fragment sees the result only if the
                // activity forwards it to onActivityResult.
                getActivity().startActivityForResult(intent,100);
                break;
        }
    }
}
