/*
 * Holds the fixed pixel sizes that uploaded pictures are scaled to, one nested class per product
 * layout. It also stores and reads the round-picture size through MyPreference. The values are
 * stored under the group "roundpicsize" and the key "size".
 */
package com.galvetor.Image;

import com.galvetor.preference.MyPreference;

public class ImageSize
{
	private MyPreference mPreference=new MyPreference();
	
	/**
	 * Portrait album page: 475 wide by 700 high. AlbumSize_HOR swaps the two for landscape pages.
	 */
	public class AlbumSize_VER
	{
		public static final int IMG_W=475;
		public static final int IMG_H=700;
	}
	
	
	public class AlbumSize_HOR
	{
		public static final int IMG_W=700;
		public static final int IMG_H=475;
	}
	
	
	public class CalendarSize
	{
		public static final int IMG_W=700;
		public static final int IMG_H=475;
	}
	
	
	public class Frame_Style2
	{
		/**横排*/
		public static final int IMG_W=762;
		public static final int IMG_H=506;
	}
	
	
	public class Frame_Style3
	{
		/**竖排*/
		public static final int IMG_W=506;
		public static final int IMG_H=762;
	}
	public class Frame_Style1
	{
		public static final int IMG_W=530;
		public static final int IMG_H=530;
	}
	
	/**圆形图片大小*/
	private final String KEY_ROUND_PIC_SIZE="roundpicsize";
	private final String ROUND_SIZE="size";
	
	/**
	 * Returns the value last stored by saveRoundPicSize, under the same group and key.
	 */
	public int getRoundPicSize()
	{
		return mPreference.readIntData(KEY_ROUND_PIC_SIZE, ROUND_SIZE);
	}
	
	public void saveRoundPicSize(int size)
	{
		mPreference.saveData(KEY_ROUND_PIC_SIZE, ROUND_SIZE, size);
	}
	


}
