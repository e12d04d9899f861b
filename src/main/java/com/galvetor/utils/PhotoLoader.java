/*
 * Produces a bitmap of the requested size that holds a photo from disk. The photo is downsampled
 * while decoding, mirrored if asked, and clipped to a rounded rectangle whose corner radius is 50.
 * The decoded photo is recycled, so only the returned bitmap stays alive.
 */
package com.galvetor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

public class PhotoLoader {
	/*
	 * 加载 即时预览图片。
	 */

	public static Bitmap loadAlbumPhoto(boolean left,String phthpath, int width, int height) {
		// width and height must be positive: createBitmap rejects zero, and both are used below as
		// divisors.
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this fills only outWidth and outHeight and allocates no
		// pixels.
		BitmapFactory.decodeFile(phthpath, options);
		// 设置缩放的比例
		if (options.outHeight > height || options.outWidth > width) {
			// The smaller ratio is chosen. A 4000x3000 file with a 1000x1000 target gives a
			// heightRatio of 3 and a widthRatio of 4, so inSampleSize is 3. BitmapFactory rounds
			// this down to 2, which decodes the photo at 2000x1500.
			int heightRatio =   options.outHeight  / height;
			int widthRatio =  options.outWidth /  width ;

			if(heightRatio > widthRatio){
				options.inSampleSize  =  widthRatio;
				 
			}else{
				 
				options.inSampleSize = heightRatio ;
			}
			 
		}
		Log.d("inSampleSize", "inSampleSize:"+options.inSampleSize);
		Log.d("size", "size:"+options.outWidth+"x"+options.outHeight);
		options.inJustDecodeBounds = false;
		
		// A file that cannot be decoded leaves the result blank.
		Bitmap photobitmap = BitmapFactory.decodeFile(phthpath, options);
		if (photobitmap == null)
			return bitmap;
		Canvas canvas = new Canvas(bitmap);
		Matrix matrix =new Matrix();
		 Paint paint = new Paint();
		 // When left is set, the photo is drawn mirrored horizontally; translate by its width
		 // keeps the flipped image inside the rounded rectangle.
		 if(left){
			 matrix .setScale(-1 , 1); 
			 matrix.postTranslate(photobitmap.getWidth(), 0);
		 }
		 paint.setAntiAlias(true);
	     RectF rectF = new RectF();
	     rectF.left = 0;
	     rectF.top = 0;
	     rectF.right = photobitmap.getWidth();
	     rectF.bottom = photobitmap.getHeight();
	     // The mask is the size of the decoded photo, anchored at the top-left, with 50-pixel
	     // corners.
	     float roundPx =  50;
	     canvas.drawRoundRect(rectF,
	                roundPx,
	                roundPx,
	                paint);

	     
	        // SRC_IN keeps photo pixels only where the rounded rectangle has already been drawn,
	        // which clips the corners.
	        paint.setXfermode(new  PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(photobitmap,
	                matrix,
	                paint); 
	        photobitmap.recycle();
	        
		return bitmap;
	}

}
