/*
 * Wait dialog with one text line that shows the app's wait notice until setMessage replaces it.
 */
package com.galvetor.AlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvetor.jfr.R;

public class LProgressDialog extends AlertDialog {

	private TextView tv_info;
	public LProgressDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_proogressdialog, null);
		this.setView(view, 0, 0, 0, 0);
		tv_info = (TextView) view.findViewById(R.id.tv_progressinfo);
		tv_info.setText(context.getString(R.string.notice_wait));
	}

	/**
	 * A String argument selects this overload over AlertDialog.setMessage(CharSequence), so the
	 * text goes to the custom layout's line.
	 */
	public void setMessage(String msg){
		if(tv_info != null)
			tv_info.setText(msg);
	}
}
