/*
 * Builds bitmaps whose sizes come from the dimensions passed to ini: a plain gray page, a bundled
 * resource image fitted and centered on a page-sized canvas, and a file image decoded at reduced
 * resolution. Every method reads the static size fields that ini sets, so ini has to run before
 * any of them. The resource variant also reuses the class-wide Rect and Paint objects, which are
 * overwritten on each call.
 */
package fi.norvotra.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapCreateFactory {

	private static int bitmapHeight;
	private static int bitmapWidth;
	private static int photoMaxHeight;
	private static int photoMaxWidth;
	private static int albumMaxHeight;
	private static int albumMaxWidth;
	
	private static Paint mPaint = new Paint();
	private static Rect mBitmapRect = new Rect();
	private static Rect mSrcBitmapRect = new Rect();
	private static Rect mBGRect = new Rect();
	
	/**
	 * The page is half of WIDTH by all of HEIGHT, and photos are capped at 80% of that page. For
	 * example, ini(1080, 1920) gives a 540x1920 page and a 432x1536 photo cap.
	 */
	public static void ini(int WIDTH,int HEIGHT){
		bitmapHeight = HEIGHT;
		bitmapWidth = WIDTH/2;
		photoMaxHeight = (int) (bitmapHeight*0.8);
		photoMaxWidth = (int) (bitmapWidth*0.8);
		
		albumMaxHeight = bitmapHeight;
		albumMaxWidth = bitmapWidth;
	}
	
	/**
	 * Returns the photo cap as {width, height}, not the page size.
	 */
	public static int[] getOutputBitmapSize(){
		int[] size = new int[2];
		size[0] = photoMaxWidth;
		size[1] = photoMaxHeight;
		return size;
	}
	
	public static Bitmap getEmptyBitmap(){
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		// An opaque light gray fill, so the placeholder has no transparent pixels.
		canvas.drawColor(0xffeeeeee);
		return bitmap;
	}
	
	public static Bitmap getBitmap(Context context,int resource,int item){
		
		BitmapFactory.Options options = new BitmapFactory.Options();  
		// A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
		// size can be chosen before the real decode.
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeResource(context.getResources(), resource, options);
		int hScale = 1,wScale = 1;
		
		// The subsample factor is the larger integer ratio of image size to cap. A 2000x1500 image
		// on a 540x1920 page gives hScale 0 and wScale 3, so inSampleSize is 3.
		if(options.outHeight > albumMaxHeight || options.outWidth > albumMaxWidth){ 
			hScale = options.outHeight/albumMaxHeight;
			wScale = options.outWidth/albumMaxWidth;
			if(hScale > wScale)
			options.inSampleSize = hScale ; 
			else
			options.inSampleSize = wScale;
		} 
		options.inJustDecodeBounds = false;  
		
		Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
		
		mBitmapRect.left = 0;
		mBitmapRect.right = srcBitmap.getWidth();
		mBitmapRect.top = 0;
		mBitmapRect.bottom = srcBitmap.getHeight();
		
		// Dividing by the larger of the two ratios makes the image fit inside the page on both
		// axes while keeping its aspect ratio.
		float xscale = (float) mBitmapRect.width()/ (float) albumMaxWidth;
		float yscale = (float) mBitmapRect.height()/(float)  albumMaxHeight;
		float scale = (xscale > yscale) ? xscale:yscale;
		
		int outw = (int) (mBitmapRect.width()/scale);
		int outh = (int) (mBitmapRect.height()/scale);
		
		Bitmap outBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		
		Canvas canvas = new Canvas(outBitmap);
		// The destination is centered on the canvas, and halving with integers can drop one pixel
		// when outw or outh is odd.
		mSrcBitmapRect.left = canvas.getWidth()/2- outw/2;
		mSrcBitmapRect.right = canvas.getWidth()/2+ outw/2;
		mSrcBitmapRect.top = canvas.getHeight()/2- outh/2;
		mSrcBitmapRect.bottom =  canvas.getHeight()/2+ outh/2;
		
		// The 0xaa alpha makes this background partly transparent, unlike the opaque placeholder.
		canvas.drawColor(0xaaeeeeee);
		canvas.drawBitmap(srcBitmap, mBitmapRect, mSrcBitmapRect, mPaint);
		
		// The decoded source is only needed for this draw, so it is released before the composed
		// page is returned.
		srcBitmap.recycle();
		return outBitmap;
	}
	
	public static Bitmap getBitmap(Context context,String path,int item){
		
		// Removing the URI prefix lets decodeFile take a plain filesystem path.
		String filePath = path.replace("file://", "");
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(filePath, options);
		int hScale = 1,wScale = 1;
		
		// The same integer subsampling is applied against the photo cap, with no further scaling
		// afterwards, so the result can still be larger than the cap.
		if(options.outHeight > photoMaxHeight || options.outWidth > photoMaxWidth){ 
			hScale = options.outHeight/photoMaxHeight;
			wScale = options.outWidth/photoMaxWidth;
			if(hScale > wScale)
			options.inSampleSize = hScale ; 
			else
			options.inSampleSize = wScale;
		}
		options.inJustDecodeBounds = false;  
		Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, options);
		return srcBitmap;  
	}
	
}
