/*
 * Builds placeholder and scaled bitmaps for a cell whose size is kept in static fields that ini
 * sets. ini must run before the other methods; otherwise the sizes stay zero, and both bitmap
 * creation and the integer divisions fail. Resource images are subsampled and then drawn centred
 * onto a cell-sized canvas. File images are only subsampled against the smaller photo limits.
 * Every resource call reuses the shared Rect and Paint fields.
 */
package com.galvetor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * @Description: 创建对应原图缩放切割后的bitmap
 */
public class BitmapCreateFactory {
    private static Paint mPaint = new Paint();
    private static int bitmapWidth;//切割bitmap的宽度
    private static int bitmapHeight;//切割bitmap的高度
    private static int photoMaxHeight;//压缩原图的最大高度
    private static int photoMaxWidth;//压缩原图的最大宽度
    /**
     * Album limits equal the cell size and bound resource images; the photo limits bound file
     * images.
     */
    private static int albumMaxHeight;
    private static int albumMaxWidth;
    /**
     * Scratch rectangles that each resource getBitmap call overwrites, so concurrent calls would
     * clobber each other's bounds.
     */
    private static Rect mBitmapRect = new Rect();
    private static Rect mSrcBitmapRect = new Rect();
    private static Rect mBGRect = new Rect();

    /**
     * The cell is half the given width; e.g. ini(1080, 600) gives a 540x600 cell, photo limits of
     * 432x480 (80%) and album limits of 540x600.
     */
    public static void ini( int width,int height) {
        bitmapHeight = height;
        bitmapWidth = width/2;
        photoMaxHeight = (int) (bitmapHeight * 0.8);// 压缩原图的最大高度
        photoMaxWidth = (int) (bitmapWidth * 0.8);// 压缩原图的最大宽度

        albumMaxHeight=bitmapHeight;
        albumMaxWidth=bitmapWidth;
    }

    /**
     * 获取输出的切割bitmap的大小
     *
     * @return bitmapSize[0]压缩原图的最大宽度, bitmapSize[1]压缩原图的最大高度
     */
    public static int[] getOutputBitmapSize() {
        // Returns a new array on each call holding the photo limits, not the cell size.
        int[] bitmapSize = new int[2];
        bitmapSize[0] = photoMaxWidth;// 压缩原图的最大宽度
        bitmapSize[1] = photoMaxHeight;// 压缩原图的最大高度
        return bitmapSize;
    }


    public static Bitmap getEmptyBitmap() {
        // Opaque light-grey bitmap of exactly the cell size.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffeeeeee);
        return bitmap;
    }

    public static Bitmap getBitmap(Context context, int resouceId, int item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 得到bitmap的相关信息，但是并不加载bitmap.
        BitmapFactory.decodeResource(context.getResources(), resouceId,
                options);
        // The factor is the larger integer quotient; e.g. a 2000x1200 image into a 540x600 cell
        // gives hScale 2 and wScale 3, so inSampleSize is 3 (the decoder may round it down to a
        // power of two). Images already within the cell keep the default of 1.
        if (options.outHeight > albumMaxHeight
                || options.outWidth > albumMaxWidth) {
            int hScale = options.outHeight / albumMaxHeight;
            int wScale = options.outWidth / albumMaxWidth;

            if (hScale > wScale) {
                options.inSampleSize = hScale;
            } else {
                options.inSampleSize = wScale;
            }
        }
        options.inJustDecodeBounds = false;// 加载bitmap
        Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
                resouceId, options);//temp是在原图基础上，按原图比例压缩后的图

        // The source rectangle covers the whole decoded image.
        mBitmapRect.left = 0;
        mBitmapRect.right = temp.getWidth();
        mBitmapRect.top = 0;
        mBitmapRect.bottom = temp.getHeight();// 设置要截取bitmap的区域

        // Dividing by the larger ratio fits the image inside the cell and keeps its aspect,
        // scaling up small images too; e.g. a 666x400 decode into 540x600 gives ratios 1.233 and
        // 0.667, a scale of 1.233 and a target of 540x324.
        float xScale = mBitmapRect.width() / (float) (albumMaxWidth);
        float yScale = mBitmapRect.height() / (float) (albumMaxHeight);
        float scale = xScale > yScale ? xScale : yScale;
        int outWidth = (int) (mBitmapRect.width() / scale);
        int outHeight = (int) (mBitmapRect.height() / scale);
        Bitmap outBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(outBitmap);

        // Centres the destination on the canvas; halving outWidth and outHeight separately can
        // lose one pixel when they are odd.
        mSrcBitmapRect.left = canvas.getWidth() / 2 - outWidth / 2;
        mSrcBitmapRect.right = canvas.getWidth() / 2 + outWidth / 2;
        mSrcBitmapRect.top = canvas.getHeight() / 2 - outHeight / 2;
        mSrcBitmapRect.bottom = canvas.getHeight() / 2 + outHeight / 2;

        // The partly transparent grey fill shows around the fitted image wherever it does not
        // reach the cell edges.
        canvas.drawColor(0xaaeeeeee);
        canvas.drawBitmap(temp, mBitmapRect, mSrcBitmapRect, mPaint);
        // Only outBitmap is returned, so the intermediate decode is recycled here.
        temp.recycle();
        return outBitmap;
    }


    public static Bitmap getBitmap(Context context, String url, int item) {

        String path = url.replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 得到bitmap的相关信息，但是并不加载bitmap.
        BitmapFactory.decodeFile(path, options);

        if (options.outHeight > photoMaxHeight
                || options.outWidth > photoMaxWidth) {
            int hScale = options.outHeight / photoMaxHeight;
            int wScale = options.outWidth / photoMaxWidth;

            if (hScale > wScale) {
                options.inSampleSize = hScale;
            } else {
                options.inSampleSize = wScale;
            }
        }
        options.inJustDecodeBounds = false;// 加载bitmap
        Bitmap temp = BitmapFactory.decodeFile(path, options);//temp是在原图基础上，按原图比例压缩后的图
        return temp;
    }
}
