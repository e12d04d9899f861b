/*
 * Builds page bitmaps of one fixed size for the flip view. ini sets the output size and the
 * picture boxes, and must run before any bitmap is made. Each getBitmap decodes an image with
 * subsampling, scales it to fit its box and centres it on a fresh canvas of the output size. The
 * paint and the three rectangles are static and reused by every call, so calls must not overlap.
 */
package com.galvetor.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

public class BitmapCreateFactory
{
    private static Paint mPaint=new Paint();//图形画笔，包括线条，文本
    private static Rect mBitmapRect=new Rect();
    private static Rect mSrcBitmapRect=new Rect();
    private static Rect mBGRect=new Rect();  
    private static int bitmapHeight;//输出Bitmap宽高 手机一半
    private static int bitmapWidth;
    private static int photoMaxHeight;//照片宽高最大为Bitmap的80%
    private static int photoMaxWidth;
    private static int albumMaxHeight; 
    private static int albumMaxWidth;
    
    /**
     * Example: ini(1080, 960) gives a 540x960 output, a photo box of 432x768 and an album box of
     * 540x960. The int casts truncate the 80% sizes.
     */
    public static void ini(int w,int h)
    {
    	bitmapHeight=h;
    	bitmapWidth=w/2;
    	photoMaxHeight=(int) (bitmapHeight*0.8);
    	photoMaxWidth=(int) (bitmapWidth*0.8);
    	albumMaxHeight=bitmapHeight/1;
        albumMaxWidth=bitmapWidth/1;
    }
    
    
    /**
     * Returns the photo box as {width, height}, not the full output size.
     */
    public static int[] getOutputBitmapSize()
    {
        return new int[]{photoMaxWidth,photoMaxHeight};
    }
    
    /**
     * 创建一个初始的空白的Bitmap，作为书的封面
     */
    public static Bitmap getEmptyBitmap()
    {
		Bitmap outBitmap=Bitmap.createBitmap(bitmapWidth,bitmapHeight,Config.ARGB_4444);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawColor(0xFFEEEEEE);
        return outBitmap;
    }
    
    /**
     * 创建一个相册封面
     */
    public static Bitmap getBitmap(Context context,int resource,int item)
    {
    	// The first decode only reads the dimensions, so a sample size can be chosen before any
    	// pixels are loaded.
    	BitmapFactory.Options options=new BitmapFactory.Options();
    	options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(context.getResources(), resource, options); 
        
        if(options.outHeight>albumMaxHeight||options.outWidth>albumMaxWidth)
        {
            // Truncated integer ratios, and the larger one wins. An image less than twice the box
            // gets ratio 1 or 0 and is decoded at full size.
            int hscale = options.outHeight / albumMaxHeight;                    
            int wscale = options.outWidth /albumMaxWidth;                       
            if(hscale>wscale)                                                          
                options.inSampleSize = hscale;                                         
            else                                                                       
                options.inSampleSize = wscale;                                         
        }
        
        options.inJustDecodeBounds=false;
        
        Bitmap srcBitmap=BitmapFactory.decodeResource(context.getResources(), resource, options);
        
        mBitmapRect.left=0;
        mBitmapRect.right=srcBitmap.getWidth();
        mBitmapRect.top=0;
        mBitmapRect.bottom=srcBitmap.getHeight();
        
        // Scaling by the larger ratio makes the image fit the box on both axes and keeps its
        // aspect ratio. An image smaller than the box is scaled up.
        float xscale=(float)mBitmapRect.width()/(float)albumMaxWidth;                                
        float yscale=(float)mBitmapRect.height()/(float)albumMaxHeight;
        
        float scale=xscale>yscale?xscale:yscale;
        
        int outw=(int) (mBitmapRect.width()/scale);
        int outh=(int) (mBitmapRect.height()/scale);
        
        Bitmap outBitmap=Bitmap.createBitmap(bitmapWidth,bitmapHeight,Config.ARGB_4444);
        
        Canvas canvas = new Canvas(outBitmap);
        
        mSrcBitmapRect.left=canvas.getWidth()/2-outw/2;
        mSrcBitmapRect.right=canvas.getWidth()/2+outw/2;
        mSrcBitmapRect.top=canvas.getHeight()/2-outh/2;
        mSrcBitmapRect.bottom=canvas.getHeight()/2+outh/2;
        // Alpha 0xAA leaves cover pages semi-transparent where no image is drawn.
        canvas.drawColor(0xAAEEEEEE); 
        canvas.drawBitmap(srcBitmap, mBitmapRect, mSrcBitmapRect, mPaint);
        srcBitmap.recycle();
        return outBitmap;
    }
     
    /**
     * 创建一个相册内容页
     */
    public static Bitmap getBitmap(Context context,String file,int item)
    {
    	// Accepts either a file URI or a plain path, because decodeFile needs the bare path.
    	String path=file.replace("file://", "");
    	BitmapFactory.Options options=new BitmapFactory.Options();
    	options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path, options); 
        
        if(options.outHeight>photoMaxHeight||options.outWidth>photoMaxWidth)
        {
            // Example with the 432x768 box: a 4000x3000 photo gives hscale 3 and wscale 9, so
            // inSampleSize becomes 9 and the decode is about 444x333.
            int hscale = options.outHeight / photoMaxHeight;                    
            int wscale = options.outWidth /photoMaxWidth;                       
            if(hscale>wscale)                                                          
                options.inSampleSize = hscale;                                         
            else                                                                       
                options.inSampleSize = wscale;                                         
        }
        
        options.inJustDecodeBounds=false;
        Bitmap srcBitmap=BitmapFactory.decodeFile(path, options);
        // A file that is missing or can't be decoded yields a blank page instead of null.
        if(srcBitmap==null)
            return getEmptyBitmap();
        mBitmapRect.left=0;
        mBitmapRect.right=srcBitmap.getWidth();
        mBitmapRect.top=0;
        mBitmapRect.bottom=srcBitmap.getHeight();
        
        // Continuing the example, 444x333 gives xscale about 1.03 and yscale about 0.43. The
        // larger one makes the photo about 432x324, centred on the 540x960 page at left 54 and top
        // 318.
        float xscale=(float)mBitmapRect.width()/(float)photoMaxWidth;                                
        float yscale=(float)mBitmapRect.height()/(float)photoMaxHeight;
        
        float scale=xscale>yscale?xscale:yscale;
        
        int outw=(int) (mBitmapRect.width()/scale);
        int outh=(int) (mBitmapRect.height()/scale);
        
        Bitmap outBitmap=Bitmap.createBitmap(bitmapWidth,bitmapHeight,Config.ARGB_4444);
        
        Canvas canvas = new Canvas(outBitmap);
        mSrcBitmapRect.left=canvas.getWidth()/2-outw/2;
        mSrcBitmapRect.right=canvas.getWidth()/2+outw/2;
        mSrcBitmapRect.top=canvas.getHeight()/2-outh/2;
        mSrcBitmapRect.bottom=canvas.getHeight()/2+outh/2;
        canvas.drawColor(0xFFEEEEEE);
        // Even items get a frame that reaches 50 pixels past the photo and runs to the right edge.
        // Odd items get one that runs to the left edge, so neighbouring pages mirror each other.
        if(item%2==0)//绘制两个角度不同边
        {
            mBGRect.left=mSrcBitmapRect.left-50;
            mBGRect.top=mSrcBitmapRect.top-50;
            mBGRect.right=outBitmap.getWidth();
            mBGRect.bottom=mSrcBitmapRect.bottom+50;
            
            mPaint.setColor(0xFFEEEEEE);
            canvas.drawLine(canvas.getWidth(), 0, canvas.getWidth(), canvas.getHeight(),mPaint);
        }else
        {
            mBGRect.left=0;
            mBGRect.top=mSrcBitmapRect.top-50;
            mBGRect.right=mSrcBitmapRect.right+50;
            mBGRect.bottom=mSrcBitmapRect.bottom+50;
            
            mPaint.setColor(0xFFEEEEEE);
            canvas.drawLine(0, 0, 0, canvas.getHeight(),mPaint);
        }
        // The shared paint keeps its colour, style and text size across calls, so each step sets
        // what it needs first.
        mPaint.setColor(0xFFEEEEEE);  
        mPaint.setStyle(Style.FILL);
        canvas.drawRect(mBGRect, mPaint);
        canvas.drawBitmap(srcBitmap, mBitmapRect, mSrcBitmapRect, mPaint); 
        
        //绘制页码
        mPaint.setTextSize(30);
        mPaint.setColor(Color.GREEN);
        // The page number sits at half the photo box's width and height from the page's top-left
        // corner, not at the photo's centre.
        canvas.drawText(""+item, photoMaxWidth/2, photoMaxHeight/2, mPaint);
        
        srcBitmap.recycle();
        return outBitmap;
    }
}
