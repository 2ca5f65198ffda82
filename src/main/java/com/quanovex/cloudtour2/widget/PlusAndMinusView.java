/*
 * Provides a horizontal minus / value / plus control whose integer value steps by one between
 * bounds read from XML attributes. The displayed text is the only store of the current value. Each
 * click parses that text, compares it with the bound, and either writes the new number back or
 * shows a short toast. The one- and two-argument constructors chain down to the three-argument
 * one, so attributes are read and child views created in one place.
 */
package com.quanovex.cloudtour2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;

public class PlusAndMinusView extends LinearLayout implements View.OnClickListener
{

    private TextView valueTextView;
    private Button minusBtn;
    private Button plusBtn;
    /**
     * Lower bound, and also the value shown when the view is first built.
     */
    private int minimumValue;
    private int maxValue;
    private Context context;

    public PlusAndMinusView(Context context)
    {
        this(context, null);
    }

    public PlusAndMinusView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PlusAndMinusView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Indices 0 and 1 follow the attribute order of the PlusAndMinusView styleable. Missing
        // attributes fall back to 0 and 100.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlusAndMinusView);

        minimumValue = typedArray.getInteger(0, 0);
        maxValue = typedArray.getInteger(1, 100);

        // Recycled once both bounds are read, and the array must not be used after this.
        typedArray.recycle();

        initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);

        //减号按钮
        minusBtn = new Button(context);
        minusBtn.setText("-");
        minusBtn.setTextSize(25);
        //加号按钮
        plusBtn = new Button(context);
        plusBtn.setText("+");
        plusBtn.setTextSize(25);
        //数值显示
        valueTextView = new TextView(context);
        valueTextView.setText(minimumValue + "");
        //左边距设置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
        minusBtn.setLayoutParams(params);
        plusBtn.setLayoutParams(params);
        valueTextView.setLayoutParams(params);

        // Children are added left to right: minus, value, plus.
        this.addView(minusBtn);
        this.addView(valueTextView);
        this.addView(plusBtn);

        plusBtn.setOnClickListener(this);
        minusBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        if (v == minusBtn)
        {
            // Only exact equality with a bound stops a step. With the defaults, pressing plus 100
            // times from 0 reaches 100, and the next press shows the toast instead.
            if (Integer.parseInt(valueTextView.getText().toString()) == minimumValue)
            {
                ToastUtils.showShort(context, "已经是最小数了");
            }
            else
            {
                int value = Integer.parseInt(valueTextView.getText().toString()) - 1;
                valueTextView.setText(value + "");
            }
        }
        else if (v == plusBtn)
        {
            if (Integer.parseInt(valueTextView.getText().toString()) == maxValue)
            {
                ToastUtils.showShort(context, "已经是最大数了");
            }
            else
            {
                int value = Integer.parseInt(valueTextView.getText().toString()) + 1;
                valueTextView.setText(value + "");
            }
        }
    }
}
