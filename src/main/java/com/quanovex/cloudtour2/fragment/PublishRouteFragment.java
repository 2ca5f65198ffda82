/*
 * Collects one route entry from a form: a date picked in a date-picker dialog, a country and city
 * picked in LocationPoiActivity, flight and hotel text, and rich content from an ImageTextEditor.
 * Clicks on the date and location views open these pickers, and onActivityResult stores the picked
 * location's ids and label. getInfo then reads the views and those ids into a new map; before the
 * view exists it returns locMap, then dataMap, then an empty map.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.LocationPoiActivity;
import com.quanovex.cloudtour2.widget.ImageTextEditor;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class PublishRouteFragment extends Fragment implements View.OnClickListener{


    private View view;

    private Activity activity;

    private com.quanovex.cloudtour2.widget.ImageTextEditor imageTextEditor;
    TextView timeView;
    private Map dataMap;
    private Map locMap;

    TextView locationText;
    private int cityId;
    private int countryId;
    EditText flightInfoEdit;
    EditText hotelInfoEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated anew on every call and the widget fields are re-bound each time, so getInfo
        // reads the newest view.
        view = inflater.inflate(R.layout.fragment_publish_route,container,false);
        activity = getActivity();
        timeView = (TextView)view.findViewById(R.id.time);
        timeView.setOnClickListener(this);

        locationText = (TextView) view.findViewById(R.id.locationText);
        flightInfoEdit = (EditText) view.findViewById(R.id.flightInfo);
        hotelInfoEdit = (EditText) view.findViewById(R.id.hotelInfo);
        locationText.setOnClickListener(this);
        imageTextEditor = (com.quanovex.cloudtour2.widget.ImageTextEditor) view.findViewById(R.id.imageTextEditor);

        return view;
    }

    public Map getInfo(){
        Map info ;
        // With no view yet, locMap wins over dataMap, and dataMap is changed in place, so the
        // caller's own map gains a logDate entry.
        if(view == null){
            if(locMap != null){
                info = locMap;
            }else if(dataMap != null){
                long date = MapUtils.getLong(dataMap,"time");
                // The time value is taken as epoch milliseconds and formatted as yyyy-MM-dd in the
                // device's default time zone.
                dataMap.put("logDate", DateFormatUtils.format(new Date(date),"yyyy-MM-dd"));
                info = dataMap;
            }else{
                info = new HashMap();
            }
        }else{
            info = new HashMap();
            info.put("routeDate",timeView.getText().toString());
            // Both ids stay 0 until a location result has been received.
            info.put("countryId",countryId);
            info.put("cityId",cityId);
            info.put("flightInfo",flightInfoEdit.getText().toString());
            info.put("hotelInfo",hotelInfoEdit.getText().toString());
            info.put("contentJson", imageTextEditor.getData());
        }
        return info;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100 is the request code used when the location picker is launched; a cancelled pick or a
        // null intent fails this test and falls through to the editor below.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null){
            Map map = (Map) data.getSerializableExtra("location");

            locationText.setText(MapUtils.getString(map,"countryName") +" " + MapUtils.getString(map, "cityName"));
            cityId = MapUtils.getInt(map, "cityId");
            countryId = MapUtils.getInt(map,"countryId");
        }else{
            // Every other result is handed to the ImageTextEditor.
            imageTextEditor.onActivityResult(requestCode,resultCode,data);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.time:
                // Calendar.MONTH is zero-based, so the dialog opens on today and the listener adds
                // 1 back.
                Calendar mCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                        // Month and day are left-padded to two digits: a month index of 2 and day
                        // 5 give the suffix -03-05.
                        timeView.setText(String.format("%s-%s-%s",year, StringUtils.leftPad(String.valueOf(month+1),2,"0"),StringUtils.leftPad(String.valueOf(day),2,"0")));
                    }
                },mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(activity.getFragmentManager(), "datePickerDialog");
                break;
            case R.id.locationText:
                Intent intent = new Intent(getActivity()
                        , LocationPoiActivity.class);
                intent.putExtra("showLocation",false);
                // Launched from the host activity, so the result first reaches the activity's
                // onActivityResult and arrives here only if the activity passes it on.
                getActivity().startActivityForResult(intent,100);
                break;
        }
    }
}
