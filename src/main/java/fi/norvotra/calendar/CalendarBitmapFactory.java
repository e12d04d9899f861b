/*
 * Renders the pages of a twelve-month calendar as bitmaps, with one page chosen per item index.
 * Even items return a month's back drawable as it is. Odd items compose a front page: a month
 * drawable pinned to the right edge, and that month's album photo placed to its left. The Paint,
 * Matrix and page size are static and shared, and getBitmap overwrites the page size on every
 * call.
 */
package fi.norvotra.calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvetor.jfr.MyApplication;
import com.galvetor.jfr.R;
import com.galvetor.utils.BitmapUtils;
import com.galvetor.utils.FileUtils;

public class CalendarBitmapFactory {

	private static Paint mPaint = new Paint();
	
	private static Rect mFrontDrawRect = new Rect();
	private static Rect mSrcBitmapRect = new Rect();
	private static Matrix mMatrix = new Matrix();
	
	private static int BITMAP_PHOTO_W = 1400;
	private static int BITMAP_PHOTO_H = 950;
	
	/**
	 * ini and setImage store these paths, and nothing in this class reads them.
	 */
	private static String[] mFilePaths;
	
	public static void ini(String[] paths){
		mFilePaths = paths;
	}
	
	public void releaseBitmap() {
	}
	
	/**
	 * Item pairs count down from December. Items 0 and 1 are the back and front of month 12, items
	 * 2 and 3 are month 11, and item 24 yields month 0, which takes the default branches.
	 */
	public static Bitmap getBitmap(int destW, int destH, int item) {
		
		BITMAP_PHOTO_W = destW;
		BITMAP_PHOTO_H = destH;
		
		int month = item / 2;
		month = 12 - month;
		
		return (item % 2 == 0) ? createCalendarBack(month)
				: createCalendarFront(month);
	}
	
	private static Bitmap createCalendarFront(int month) {
		
		int id;
		
		// A month outside 1..12 falls back to the front_0 drawable.
		switch (month) {
		case 1:
			id = R.drawable.ic_calendar_front_1;
			break;
		case 2:
			id = R.drawable.ic_calendar_front_2;
			break;
		case 3:
			id = R.drawable.ic_calendar_front_3;
			break;
		case 4:
			id = R.drawable.ic_calendar_front_4;
			break;
		case 5:
			id = R.drawable.ic_calendar_front_5;
			break;
		case 6:
			id = R.drawable.ic_calendar_front_6;
			break;
		case 7:
			id = R.drawable.ic_calendar_front_7;
			break;
		case 8:
			id = R.drawable.ic_calendar_front_8;
			break;
		case 9:
			id = R.drawable.ic_calendar_front_9;
			break;
		case 10:
			id = R.drawable.ic_calendar_front_10;
			break;
		case 11:
			id = R.drawable.ic_calendar_front_11;
			break;
		case 12:
			id = R.drawable.ic_calendar_front_12;
			break;
		default:
			id = R.drawable.ic_calendar_front_0;
			break;
		}
		
		// RGB_565 has no alpha channel, so the page is first filled with opaque white.
		Bitmap bitmap = Bitmap.createBitmap(BITMAP_PHOTO_W, BITMAP_PHOTO_H, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
		float xs,ys ;
		float scale;
		/*pic*/
		Bitmap bgBitmap = getDrawableBitmap(id);
		ys = (float)canvas.getHeight()/bgBitmap.getHeight() ;
		// The drawable is scaled by the smaller of two factors: one fits the full canvas height,
		// the other fits 15% of the canvas width. With a 1400x950 canvas and a 200x1000 drawable,
		// ys is 0.95 and xs is 1.05, so the scale is 0.95.
		xs = (float) (canvas.getWidth()*0.15/bgBitmap.getWidth()) ;
		mMatrix .reset();
		scale = (ys < xs) ? ys:xs;
		mMatrix.setScale(scale,scale);
		// Shifts the drawable flush to the right edge and centers it vertically.
		mMatrix.postTranslate( ( canvas.getWidth()-bgBitmap.getWidth()*scale) , (canvas.getHeight()-bgBitmap.getHeight()*scale)/2);
		canvas.drawBitmap( bgBitmap, mMatrix, mPaint);
		bgBitmap.recycle();
		
		/*photo*/
		Bitmap fileBitmap =  BitmapUtils.getScareBitmap(FileUtils.getAlbumPicPath((month+1)+""), BITMAP_PHOTO_W, BITMAP_PHOTO_H);
		int bw = fileBitmap.getWidth();
		int bh = fileBitmap.getHeight();
		// The photo box is 68.75% of the width and two thirds of the height, and the smaller fit
		// factor keeps the photo's aspect ratio.
		xs = 0.6875f;
		ys = 0.6666667f;
		int cw = canvas.getWidth();
		int ch = canvas.getHeight();
		
		float wscale = (cw*xs)/bw;
		float hscale = (ch*ys)/bh;
		
		mMatrix .reset();
		scale = (wscale < hscale) ? wscale:hscale;
		mMatrix .setScale(scale,scale);
		// dx is the box's left margin, 218.75 px on a 1400 px canvas, so the photo is left-aligned
		// in the box. dy centers the scaled photo vertically.
		float dx = (cw*(1-xs))/2;
		float dy = (ch-bh*scale)/2;
		
		mMatrix.postTranslate(dx,dy);
		canvas.drawBitmap(fileBitmap, mMatrix, mPaint);
		
		// This leaves the shared Matrix translated and the shared Paint red for whatever uses them
		// next.
		mMatrix .reset();
		mMatrix .postTranslate( 0 , 10);
		mPaint .setColor(Color.RED);
		
		return bitmap;
	}
	
	private static Bitmap createCalendarBack(int month) {
		
		int id;
		
		switch (month) {
		case 1:
			id = R.drawable.ic_calendar_back_1;
			break;
		case 2:
			id = R.drawable.ic_calendar_back_2;
			break;
		case 3:
			id = R.drawable.ic_calendar_back_3;
			break;
		case 4:
			id = R.drawable.ic_calendar_back_4;
			break;
		case 5:
			id = R.drawable.ic_calendar_back_5;
			break;
		case 6:
			id = R.drawable.ic_calendar_back_6;
			break;
		case 7:
			id = R.drawable.ic_calendar_back_7;
			break;
		case 8:
			id = R.drawable.ic_calendar_back_8;
			break;
		case 9:
			id = R.drawable.ic_calendar_back_9;
			break;
		case 10:
			id = R.drawable.ic_calendar_back_10;
			break;
		case 11:
			id = R.drawable.ic_calendar_back_11;
			break;
		case 12:
			id = R.drawable.ic_calendar_back_12;
			break;
		default:
			// Out-of-range months return the front_0 drawable without any composition.
			return getDrawableBitmap(R.drawable.ic_calendar_front_0);
		}
		
		return getDrawableBitmap(id);
	}

	private static Bitmap getDrawableBitmap(int id){
		 BitmapFactory.Options options = new BitmapFactory.Options();
	     options.inJustDecodeBounds = false;
		 Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), id, options);
		 // The copy gives a mutable ARGB_8888 bitmap, whatever config the resource decoded to.
		 bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		 return bitmap;
	}
	
	/**
	 * Samples down more than BitmapCreateFactory does: the +1 means a file 2.5 times the page
	 * width is decoded at 1/3. The result then passes through BitmapUtils.roteBitmap and
	 * flipBitmapX.
	 */
	private static Bitmap getFileBitmap(String path) {
		String filePath = path.replace("file://", "");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int hScale = 1, wScale = 1;

		if (options.outHeight > BITMAP_PHOTO_H
				|| options.outWidth > BITMAP_PHOTO_W) {
			hScale = options.outHeight / BITMAP_PHOTO_H;
			wScale = options.outWidth / BITMAP_PHOTO_W;
			if (hScale > wScale)
				options.inSampleSize = hScale + 1;
			else
				options.inSampleSize = wScale + 1;
		}
		options.inJustDecodeBounds = false;
		Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, options);

		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		Log.d("decode bitmap w-h", w + "-" + h);
		Bitmap out = BitmapUtils.roteBitmap(srcBitmap);
		Bitmap tout = BitmapUtils.flipBitmapX(out);
		Log.d("src", srcBitmap.getWidth() + "-" + srcBitmap.getHeight());
		Log.d("out", tout.getWidth() + "-" + tout.getHeight());
		// Both intermediate bitmaps are released once the final copy exists.
		srcBitmap.recycle();
		out.recycle();
		return tout;
	}

	/**
	 * This instance method overwrites the same static paths that ini sets, so it affects every
	 * caller.
	 */
	public void setImage(String[] path) {
		mFilePaths = path;
	}
}
