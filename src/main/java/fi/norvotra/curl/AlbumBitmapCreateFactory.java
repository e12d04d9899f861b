/*
 * Builds page bitmaps for a two-page curl view from an app resource or an image file. Each image
 * is downsampled while decoding, then scaled to fit and centered on a new canvas. ini must run
 * first, because getEmptyBitmap and the resource getBitmap take their output size from its static
 * fields. Every call overwrites the same static Rect, RectF and Paint.
 */
package fi.norvotra.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.galvetor.utils.BitmapUtils;

public class AlbumBitmapCreateFactory {
	/**
	 * Scratch objects shared by all calls; their contents only hold within the call that set them.
	 */
	private static Paint mPaint = new Paint();
	private static Rect mBitmapRect = new Rect();
	private static Rect mSrcBitmapRect = new Rect();
	private static Rect mBGRect = new Rect();
	private static Matrix mMatrix = new Matrix();
	private static RectF mRoundRect = new RectF();
	
	/**
	 * These stay zero until ini runs, and Bitmap.createBitmap rejects a zero size.
	 */
	private static int bitmapWidth;
	private static int bitmapHeight;
	private static int photoMaxWidth;
	private static int photoMaxHeight;
	private static int albumMaxWidth;
	private static int albumMaxHeight;

	/**
	 * A 1080x1920 view gives 540x1920 pages and a 432x1536 photo limit.
	 */
	public static void ini(int measuredWidth,int measuredHeight) {
		bitmapHeight = measuredHeight;
		bitmapWidth = measuredWidth / 2;                       //每页占视图宽度的一半
		photoMaxWidth = (int) (bitmapWidth * 0.8);
		photoMaxHeight = (int) (bitmapHeight * 0.8);
		albumMaxWidth = bitmapWidth;
		albumMaxHeight = bitmapHeight;
	}

	
	public static int[] getOutputBitmapSize(){
		return new int[]{photoMaxWidth,photoMaxHeight}; 
	}
	
	public static Bitmap getEmptyBitmap(){
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xffEEEEEE);
		return bitmap;
	}
	
	public static Bitmap getBitmap(Context context, int resource ,int item){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),resource, options);
		// The first pass reads bounds only. An oversized image takes the larger whole-number ratio
		// as its sample size, so 2000x3000 against 540x1920 gives 3; smaller images decode at full
		// size.
		if((options.outHeight > albumMaxHeight)||(options.outWidth > albumMaxWidth)){
			int heightScale = options.outHeight/albumMaxHeight;
			int widthScale = options.outWidth/albumMaxWidth;
			
			if(heightScale > widthScale)
				options.inSampleSize=heightScale;
			else
				options.inSampleSize=widthScale;
		}
		options.inJustDecodeBounds = false;
		Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
		mBitmapRect.left = 0;
		mBitmapRect.right = srcBitmap.getWidth();
		mBitmapRect.top = 0;
		mBitmapRect.bottom = srcBitmap.getHeight();

		// Dividing by the larger ratio fits the image inside the page and keeps its aspect, so
		// 600x800 on 540x1920 becomes 540x720.
		float xscale = (float) mBitmapRect.width() / (float) albumMaxWidth;
		float yscale = (float) mBitmapRect.height()
				/ (float) albumMaxHeight;
		float scale = (xscale > yscale) ? xscale : yscale;
		int outw = (int) (mBitmapRect.width() / scale);
		int outh = (int) (mBitmapRect.height() / scale);
		Bitmap outBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(outBitmap);

		// Centering places that example at left 0, top 600, right 540, bottom 1320.
		mSrcBitmapRect.left = canvas.getWidth() / 2 - outw / 2;
		mSrcBitmapRect.right = canvas.getWidth() / 2 + outw / 2;
		mSrcBitmapRect.top = canvas.getHeight() / 2 - outh / 2;
		mSrcBitmapRect.bottom = canvas.getHeight() / 2 + outh / 2;
		canvas.drawColor(0xAAEEEEEE);
		canvas.drawBitmap(srcBitmap, mBitmapRect, mSrcBitmapRect, mPaint);
		srcBitmap.recycle();
		return outBitmap;
	}
	
	public static Bitmap getBitmap(Context context, int outwidth,int outHeight ,String filename, int count){
		// Strips the URI prefix so the decoder gets a plain path.
		String newfilename = filename.replace("file://", "");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(newfilename, options);
		// Sizing works the same way against the caller's size, plus one: 3000x2000 into 1000x1000
		// gives 3, then 4.
		if((options.outHeight > outHeight)||(options.outWidth > outwidth)){
			int heightScale = options.outHeight/outHeight;
			int widthScale = options.outWidth/outwidth;
			
			if(heightScale > widthScale)
				options.inSampleSize=heightScale;
			else
				options.inSampleSize=widthScale;
			options.inSampleSize++;
		}
		options.inJustDecodeBounds = false;
		if(options.outHeight > options.outWidth)
			Log.d("", "");
		Bitmap srcBitmap = BitmapFactory.decodeFile(newfilename, options);
		Bitmap roundBitmap = BitmapUtils.toRoundBitmap(srcBitmap);
		Bitmap drawBitmap;
		// Odd counts draw the flipBitmapX result; Java gives -1 for negative odd counts, so those
		// are not flipped.
		if (count%2 == 1)
			drawBitmap = BitmapUtils.flipBitmapX(roundBitmap);
		else
			drawBitmap = roundBitmap;
		// The output is not filled, so pixels outside the image stay transparent.
		Bitmap outBitmap = Bitmap.createBitmap(outwidth,
				outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outBitmap);
		mPaint.setAntiAlias(true);
		
		mBitmapRect.left = 0;
		mBitmapRect.top = 0;
		mBitmapRect.right = drawBitmap.getWidth();
		mBitmapRect.bottom = drawBitmap.getHeight();

		// The image is fitted, then shrunk to 80 percent with int truncation: 500x500 into
		// 1000x800 gives 800x800, then 640x640 at left 180, top 80.
		float xscale = (float) mBitmapRect.width() / (float) outwidth;
		float yscale = (float) mBitmapRect.height()
				/ (float) outHeight;
		float scale = (xscale > yscale) ? xscale : yscale;
		int outw = (int) (mBitmapRect.width() / scale);
		int outh = (int) (mBitmapRect.height() / scale);
		
		outw *= 0.8;
		outh *= 0.8;
		
		mRoundRect.left = (canvas.getWidth() - outw) / 2;
		mRoundRect.top = (canvas.getHeight() - outh) / 2;
		mRoundRect.right = (canvas.getWidth() + outw) / 2;
		mRoundRect.bottom = (canvas.getHeight() + outh) / 2;

		mPaint.reset();
		canvas.drawBitmap(drawBitmap, mBitmapRect, mRoundRect, mPaint);
		// Only outBitmap outlives the call.
		drawBitmap.recycle();
		roundBitmap.recycle();
		srcBitmap.recycle();
		return outBitmap;
	}


}
