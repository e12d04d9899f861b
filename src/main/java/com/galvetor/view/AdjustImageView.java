/*
 * An ImageView that takes its full width from the width spec and sets its height to keep the
 * drawable's aspect ratio. It reads the drawable's intrinsic size again on each measure. If that
 * size is unknown, it simply uses both spec sizes.
 */
package com.galvetor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 能够调节宽高，适应屏幕的ImageView
 */
public class AdjustImageView extends ImageView{
	/** 图片宽度 */
	private int imageWidth;
	/** 图片高度 */
	private int imageHeight;
	
	public AdjustImageView(Context context) {
		this(context, null);
	}
	
	public AdjustImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getImageSize();
	}
	
	/**获取图片的宽高*/
	private void getImageSize(){
		Drawable drawable = getDrawable();
		if(drawable != null){
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		}else{
			imageWidth = imageHeight = 0;
		}
	}
	
	/**获取图片高度*/
	public int getImageHeight(){
		return imageHeight;
	}
	
	/**获取图片宽度*/
	public int getImageWidth(){
		return imageWidth;
	}
	
	/**根据屏幕宽度计算图片运行在该设备上的高度*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The size is read again here because the drawable may be set or changed after
		// construction.
		getImageSize();
	
		if(imageWidth == 0 || imageWidth == 0){
			setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
		}else{
			int deviceWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			// Integer arithmetic truncates. A 400x300 image measured at 1080 wide gives
			// 300*1080/400 = 810.
			int deviceHeight = imageHeight * deviceWidth / imageWidth;
			setMeasuredDimension(deviceWidth, deviceHeight);
		}
	}
	
	

}
