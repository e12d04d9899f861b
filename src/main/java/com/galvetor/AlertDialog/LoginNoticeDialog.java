/*
 * Asks the user to log in. The login button starts LoginActivity for a result through the given
 * activity, and either button closes the dialog.
 */
package com.galvetor.AlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galvetor.jfr.LoginActivity;
import com.galvetor.jfr.R;

public class LoginNoticeDialog extends AlertDialog implements View.OnClickListener{

	private Button btn_cancel;
	private Button btn_login;
	private Activity mActivity;
	/**
	 * The activity is kept because startActivityForResult delivers the result, with request code
	 * 0, to it rather than to the dialog's context.
	 */
	public LoginNoticeDialog(Context context,Activity activity) {
		super(context);
		View vi = LayoutInflater.from(context).inflate(R.layout.dialog_loginnotice, null);
		btn_login = (Button) vi.findViewById(R.id.btn_login);
		btn_cancel = (Button) vi.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		this.setView(vi,0,0,0,0);
		mActivity = activity;
	}
	@Override
	public void onClick(View v) {
		if(v == btn_login){
			Intent intent = new Intent(this.getContext(),LoginActivity.class);
			mActivity.startActivityForResult(intent, 0);
		}
		this.dismiss();
	}

}
