/*
 * Keeps one static progress dialog: startDialog creates or reuses it and shows it, setMessage
 * writes its text and stopProgressDialog dismisses and forgets it. The static calls all act on
 * that single instance, so they must follow a createDialog or startDialog.
 */
package com.quanovex.androidframework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quanovex.androidframework.R;

public class MyProgressDialog extends Dialog
{
    private Context context = null;
    /**
     * The single shared instance, replaced by each createDialog and cleared by stopProgressDialog.
     */
    private static MyProgressDialog customProgressDialog = null;

    public MyProgressDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public MyProgressDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    public static MyProgressDialog createDialog(Context context)
    {
        customProgressDialog = null;
        customProgressDialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
        // The background alpha is then set to 150 of 255, a little over half opaque.
        View v = LayoutInflater.from(context).inflate(R.layout.unback_dialog, null);
        //提示框背景透明度
        v.getBackground().setAlpha(150);
        customProgressDialog.setContentView(v);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (customProgressDialog == null)
        {
            return;
        }
    }

    public MyProgressDialog setTitile(String strTitle)
    {
        return customProgressDialog;
    }

	public static MyProgressDialog setMessage(String strMessage)
    {
        // Looks up the text view in the shared dialog's layout, so it only works after
        // createDialog; a layout without dialog_textview leaves the text unchanged.
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.dialog_textview);
        if (tvMsg != null)
        {
            tvMsg.setText(strMessage);
        }
        return customProgressDialog;
    }

    public static void startDialog(Context context, String message){
    	// An existing dialog of the same context is reused as is. A new message is applied only
    	// when the dialog is created; one left by another (maybe finished) activity is replaced.
    	if(customProgressDialog == null || customProgressDialog.context != context) {
    		customProgressDialog = createDialog(context);
    		setMessage(message);
		}
        // Shown on every call, even when reused, and made cancelable each time.
        customProgressDialog.show();
        customProgressDialog.setCancelable(true);
    }

    public static void stopProgressDialog()
    {
        if (customProgressDialog != null)
        {
            // Clearing the reference lets the next startDialog build a fresh dialog.
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
    }

}
