/*
 * A base activity that gives subclasses one non-cancelable progress dialog. Show, hide and message
 * updates are each posted to a Handler created with the activity, so callers off the main thread
 * can use them and they run in the order they were called.
 */
package com.galvetor.jfr;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.galvetor.AlertDialog.LProgressDialog;

public class YYActivity extends Activity {

	private LProgressDialog mProgressDialog;
	private Handler mHandler = new Handler();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		int sdkVersion = Build.VERSION.SDK_INT;
	}
	
	/**
	 * Any dialog already open is cancelled before the new one is shown, so repeated calls leave a
	 * single dialog visible.
	 */
	protected void showProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.cancel();
				}
				mProgressDialog = new LProgressDialog(YYActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
	}
	
	protected void hideProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Cancels the dialog but keeps the reference, so a later showProgressDialog
				// cancels it again before creating a new one.
				if(mProgressDialog != null){
					mProgressDialog.cancel();
				}
			}
		});
	} 
	
	public void showProgressDialogMsg(final String msg){
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Does nothing when no dialog has been shown yet.
				if(mProgressDialog != null){
					mProgressDialog.setMessage(msg);
				}
			}
		});
	}
	
}
