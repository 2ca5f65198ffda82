/*
 * Shows a cancelable dialog that lists caller-defined operations as a vertical column of buttons
 * and reports the chosen one back through a callback. Callers chain addOperation, and optionally
 * setOperationVisible and setTitle, then call show. show builds the button column from
 * operationList in the order the operations were added. Each button carries its Operation as a
 * view tag, so the shared onClick handler can dismiss the dialog and pass that operation's target
 * and name to the listener.
 */
package com.quanovex.cloudtour2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.cloudtour2.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OperationDialog implements View.OnClickListener
{
    Context context;
    OnOperationClickListener onOperationClickListener;
    /**
     * Kept in the order operations were added, which is the order their buttons appear. Duplicates
     * are allowed, and each one gets its own button.
     */
    List<Operation> operationList;
    /**
     * Set by show and cleared in onClick, so a button click relies on show having created the
     * dialog first.
     */
    AlertDialog dialog;
    String title;

    public OperationDialog(Context context, OnOperationClickListener onOperationClickListener)
    {
        this.context = context;
        this.onOperationClickListener = onOperationClickListener;
        operationList = new ArrayList<>();
    }

    /**
     * Returns this so calls can be chained, and every new operation starts visible.
     */
    public <T> OperationDialog addOperation(T target, String operationName)
    {
        operationList.add(new Operation(target, operationName));
        return this;
    }

    /**
     * 设置某项可见或者不可见(默认都是可见的)
     */
    public <T> OperationDialog setOperationVisible(T target, boolean isVisible)
    {
        // Matches by reference (==), not equals, and stops at the first match. Only the earliest
        // operation added with that target changes, and an unknown target changes nothing.
        for (int i = 0; i < operationList.size(); i++)
        {
            Operation operation = operationList.get(i);
            if (operation.getTarget() == target)
            {
                operation.setShow(isVisible);
                break;
            }
        }
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void show()
    {
        // The view is rebuilt on every call, so operations added or hidden between calls show up
        // the next time the dialog opens.
        View view = initView();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        if (StringUtils.isNotBlank(title))
        {
            builder.setTitle(title);
        }
        builder.setCancelable(true);
        // With a null listener, the Cancel button just closes the dialog and never notifies the
        // callback.
        builder.setNegativeButton("取消", null);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    private View initView()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // A button is created for every operation, but only visible ones are added, each followed
        // by a 1dp light-grey divider. With three visible operations, the layout holds six
        // children.
        for (Operation operation : operationList)
        {
            Button operationButton = new Button(context);
            operationButton.setText(operation.getName());
            operationButton.setTextColor(Color.BLACK);
            operationButton.setBackgroundResource(R.drawable.leba_bg_mid_selector);
            operationButton.setOnClickListener(this);
            // onClick reads this tag to find which operation a button belongs to.
            operationButton.setTag(operation);
            if (operation.isShow())
            {
                layout.addView(operationButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                View divView = new View(context);
                divView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                layout.addView(divView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ConvertUtils.dip2px(context, 1f)));
            }
        }
        return layout;
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is dismissed before the callback runs, so the callback can open another
        // dialog or call show again without the old one still on screen.
        dialog.dismiss();
        dialog = null;

        if (onOperationClickListener != null)
        {
            Operation operation = (Operation) v.getTag();
            onOperationClickListener.onOperationClickListener(operation.getTarget(), operation.getName());
        }
    }

    public interface OnOperationClickListener
    {
        public <T> void onOperationClickListener(T target, String operation);
    }

    class Operation<T>
    {
        public Operation(T target, String name)
        {
            this.target = target;
            this.name = name;
            show = true;
        }

        private T target;
        private String name;
        /**
         * 是否显示Item
         */
        private boolean show;

        public T getTarget()
        {
            return target;
        }

        public void setTarget(T target)
        {
            this.target = target;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public boolean isShow()
        {
            return show;
        }

        public void setShow(boolean show)
        {
            this.show = show;
        }
    }
}
