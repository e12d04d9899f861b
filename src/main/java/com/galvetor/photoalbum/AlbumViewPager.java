/*
 * ViewPager whose swiping can be switched off; when disabled, it neither handles nor intercepts
 * touches, so they reach its children.
 */
package com.galvetor.photoalbum;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AlbumViewPager extends ViewPager {

	private boolean enable = true;

	
	public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setEnableScroll(boolean enable)
    {
    	this.enable = enable;
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enable&&super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return enable&&super.onInterceptTouchEvent(event);
	}
	
	 /**
	  * Sets the same flag as setEnableScroll.
	  */
	 public void setPagingEnabled(boolean enabled) {
		 this.enable = enabled;
	    }
}
