/*
 * A ViewPager that treats an IllegalArgumentException or ArrayIndexOutOfBoundsException thrown by
 * its own intercept logic as a decision not to intercept.
 */
package com.galvetor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/***
 * 这个解决，图片编辑界面的图片 被移动到边缘 。滑动图片导致ViewPager抖动
 */
public class PhotoViewPager extends  ViewPager{

	    public PhotoViewPager(Context context, AttributeSet attrs ) {
	        super( context, attrs );
	    }

	@Override  
	 public boolean onInterceptTouchEvent(MotionEvent event)   
	 {  
			 boolean intercepared =true;
				try{
					intercepared =   super.onInterceptTouchEvent(event);
				}catch(IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
					// Returning false passes the event on to the child view, so the exception does
					// not propagate.
					intercepared =  false;
				}
			return intercepared;
	 }  
}
