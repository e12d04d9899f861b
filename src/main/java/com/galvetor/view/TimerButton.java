package com.galvetor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.galvetor.jfr.R;

public class TimerButton extends  Button{
	
	/**
	 * Seconds still to wait; 0 or less means the button is enabled.
	 */
	private int waitSeconds ;
	private String btnTxt ;
	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			
			// The first non-empty text is kept so it can be restored once the wait is over.
			if(TextUtils.isEmpty(btnTxt))
				btnTxt =getText().toString();
			// Posts a new message every second while the button is attached, so the countdown
			// keeps running.
			mHandler.sendEmptyMessageDelayed(0, 1000);
			
			if(waitSeconds>=1)
				waitSeconds--;
			if(waitSeconds<=0){
				setText(btnTxt);
				setEnabled(true);
			}else{
				setEnabled(false);
				setText(getContext().getString(R.string.notice_wait)+" "+waitSeconds+"s");
			}
        }
		
	};
	public TimerButton(Context context,AttributeSet attr) {
		super(context,attr);
		// Only this constructor starts the timer; a button made with the one-argument constructor
		// never counts down.
		mHandler.sendEmptyMessage(0);
		
	}
	public TimerButton(Context context) {
		super(context);
	}

	// The ticks stop when the button leaves the window, and start again if it comes back.
	private boolean stopped;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (stopped) {
			stopped = false;
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopped = mHandler.hasMessages(0);
		mHandler.removeMessages(0);
	}
	
	
	
	public void  waitSeconds(int sec) {
		waitSeconds= sec;
	}
	public void enableClick() {
		// Setting 1 lets the next tick drop it to 0 and enable the button within one second.
		waitSeconds=1;
	}

	
}
