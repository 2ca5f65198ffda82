/*
 * Collects a trip summary form: a title, one picked image, departure date, expenses, favorable
 * price and quota. The host reads each of these as a string through the getters. The view is
 * inflated once and kept, and later onCreateView calls detach it from its old parent and return it
 * again. A boolean "show" argument, read only on first inflation, decides whether the four trip
 * fields stay visible. Every getter reads the live widgets, so onCreateView must have run before
 * any of them is called.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovex.androidframework.widget.ImagePickerGridView;
import com.quanovex.cloudtour2.R;

import java.util.Calendar;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.apache.commons.lang.StringUtils;

public class SummaryFragment extends Fragment implements View.OnClickListener{

    private EditText expanse;

    private Activity activity;

    private TextView departureTime;

    private EditText favorablePrice;

    private EditText titleText;

    private ImagePickerGridView imagePicker;

    private EditText numText;

    public String getTitle(){
        return titleText.getText().toString();
    }

    public String getImage(){
        // Returns the first picked path, or an empty string when the picker's list is null or
        // empty; the picker is capped at one image in onCreateView.
        if(imagePicker.getImageList() != null && imagePicker.getImageList().size() != 0){
            return imagePicker.getImageList().get(0);
        }
        return "";
    }

    public String getDepartureTime(){
        return departureTime.getText().toString();
    }

    public String getExpenses(){
        return expanse.getText().toString();
    }

    public String getFavorablePrice(){
        return favorablePrice.getText().toString();
    }

    public String getQuota(){
        return numText.getText().toString();
    }

    private View view;

    private boolean isShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the view keeps the typed text when the view is created again; it must be removed
        // from its former parent before the new container can add it.
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }else{
            view = inflater.inflate(R.layout.fragment_summary,container,false);
            activity = getActivity();
            Bundle bundle = getArguments();
            if(bundle != null){
                // Without arguments isShow stays false, so the trip fields are hidden.
                isShow = bundle.getBoolean("show");
            }
            expanse = (EditText) view.findViewById(R.id.expanse);
            favorablePrice= (EditText) view.findViewById(R.id.favorablePrice);
            departureTime= (TextView) view.findViewById(R.id.time);
            numText = (EditText) view.findViewById(R.id.num);

            if(!isShow){
                expanse.setVisibility(View.GONE);
                favorablePrice.setVisibility(View.GONE);
                departureTime.setVisibility(View.GONE);
                numText.setVisibility(View.GONE);
            }

            titleText = (EditText) view.findViewById(R.id.title);
            imagePicker = (ImagePickerGridView) view.findViewById(R.id.image_picker);
            imagePicker.setMaxImageSize(1);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Image height follows the screen width less 120 pixels, so a 1080-pixel-wide screen
            // gives 960.
            imagePicker.setImageHeight(dm.widthPixels - 120);
            departureTime.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so that images picked in another activity reach the picker.
        imagePicker.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View v) {
        if(v == departureTime){
            // The dialog opens on today's date.
            Calendar mCalendar = Calendar.getInstance();

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, int year,
                                      int month, int day) {
                    // Calendar months are zero-based, hence month + 1; month and day are padded to
                    // two digits, so month 2 and day 5 give "-03-05" after the unpadded year.
                    departureTime.setText(String.format("%s-%s-%s",year,StringUtils.leftPad(String.valueOf(month + 1),2,"0"),StringUtils.leftPad(String.valueOf(day),2,"0")));
                }
            },mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(activity.getFragmentManager(), "datePickerDialog");
        }
    }
}
