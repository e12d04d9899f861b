/*
 * Progress dialog built on AlertDialog around an inflated custom layout, whose text view starts
 * with the notice_wait string.
 */
package com.galvetor.Progress;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvetor.jfr.R;

/**
 * @项目名称:JFR
 * @描述: Dialog改造
 */
public class LProgressDialog extends AlertDialog {

    private TextView tv_info;

    public LProgressDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_proogressdialog, null);
        // Zero spacing on all four sides lets the custom layout fill the dialog area.
        setView(view, 0, 0, 0, 0);
        tv_info = (TextView) view.findViewById(R.id.tv_progressinfo);
        tv_info.setText(context.getString(R.string.notice_wait));
    }


    /**
     * Overloads AlertDialog's CharSequence setMessage; String arguments land here and change the
     * custom text view.
     */
    public void setMessage(String text) {
        if (tv_info != null) {
            tv_info.setText(text);
        }

    }
}
