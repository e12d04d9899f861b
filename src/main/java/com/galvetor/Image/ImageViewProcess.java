/*
 * Turns the photos of a work into output image files and tells a listener when the expected file
 * writes have finished or one has failed. processImage picks a path from the product name or its
 * mapped work type. Album photos are resized by orientation and also laid into a 500×500 collage
 * cover. Frame photos are resized to one of three style sizes. Any other product is treated as a
 * calendar, whose photos are rotated and mirrored. Every path hands bitmaps to BitmapUtils writers
 * with this object as the WriteFileListener, and the callbacks count down the field left, which
 * processImage sets before any write starts.
 */
package com.galvetor.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.galvetor.jfr.MyApplication;
import com.galvetor.jfr.R;
import com.galvetor.utils.BitmapUtils;
import com.galvetor.utils.FileUtils;
import com.galvetor.work.WorkType;
import com.galvetor.work.Works;

/**
 * One instance tracks one work's writes at a time: each processImage call reassigns left and the
 * listener that the write callbacks use.
 */
public class ImageViewProcess implements BitmapUtils.WriteFileListener {

    /**
     * Set by onWriteFileFailed and cleared by onWriteFileSucess; the album and calendar loops
     * check it before each photo, so a recorded failure stops later photos from being started.
     */
    private boolean writeerror = false;

    /**
     * Write callbacks still expected. It starts at the photo count, plus one for the album cover
     * when there are more than 12 photos, and onProcessOver fires when onWriteFileSucess brings it
     * to exactly zero.
     */
    private int left = 0;

    /**
     * Maps a product name to a work type; it is consulted when the name itself does not equal a
     * style constant.
     */
    WorkType mWorkType = new WorkType();

    public interface ProcessListener {


        /**
         * 作品合成失败调用
         */
        void onProcessFailed();

        /**
         * 作品合成完毕调用
         */
        void onProcessOver();
    }

    /**
     * Replaced on each processImage call; both write callbacks report through it.
     */
    private ProcessListener mProcessListener;


    /***
     *
     * 作品图片真实处理
     * @param works             作品
     * @param listener          作品处理执行接口回调
     */
    public void processImage(Works works, ProcessListener listener) {

        // Set before any writer is started, so a write that reports back quickly still counts down
        // from the full total.
        left = works.filepaths.length;
        mProcessListener = listener;
        // 合成前先清理缓存目录
        FileUtils.clearCachFile();

        // The direct name comparison is tried first, and getWorkType is only the fallback. A name
        // that resolves to neither album nor photo frame falls through to the calendar path.
        if (works.productname.equals(Works.style_album) ||
                mWorkType.getWorkType(works.productname).equals(Works.style_album)) {
            processAlbumPhoto(works);
        } else if (works.productname.equals(Works.style_photoframe) ||
                mWorkType.getWorkType(works.productname).equals(Works.style_photoframe)) {
            processFramePhoto(works);
        } else {
            processCalendarPhoto(works);
        }

    }


    /**
     * Decodes each photo at calendar size, rotates it with roteBitmap, then mirrors it on X with
     * flipBitmapX, and writes the result as file i+1. Each intermediate is recycled as soon as the
     * next one exists.
     */
    private void processCalendarPhoto(Works works) {

        // The loop stops before the next photo once a write failure has been recorded.
        for (int i = 0; i < works.filepaths.length && !writeerror; i++) {
            Bitmap bitmap = BitmapUtils.getBitmap(works.filepaths[i], ImageSize.CalendarSize.IMG_W,
                    ImageSize.CalendarSize.IMG_H);
            Bitmap out = BitmapUtils.roteBitmap(bitmap);

            // Recycling the source right after the rotated copy exists keeps at most two decoded
            // copies of a photo alive at each step.
            bitmap.recycle();

            Bitmap tout = BitmapUtils.flipBitmapX(out);
            out.recycle();
            // File names are 1-based: photo index 0 becomes "1", index 1 becomes "2".
            BitmapUtils.writeBitmapToFileThread(
                    tout, FileUtils.getAlbumPicPath("" + (i + 1)), this);
            tout.recycle();

        }
    }

    /**
     * Uses only the first photo and chooses its size by comparing productStyle with three string
     * resources. When productStyle matches none of them, nothing is written.
     */
    private void processFramePhoto(Works works) {

        if (TextUtils.isEmpty(works.productStyle)) {
            // The default is stored back into works, so the caller sees style1 after processing.
            works.productStyle = MyApplication.getInstance().getString(R.string.photo_frame_style1);
        }

        if (works.productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style1))) {
            Bitmap mBitmap = BitmapUtils.getBitmap(works.filepaths[0], ImageSize.Frame_Style1.IMG_W,
                    ImageSize.Frame_Style1.IMG_H);

            // Frame output goes through writeUploadBitmapToFile, not the writeBitmapToFileThread
            // call used by the other paths.
            BitmapUtils.writeUploadBitmapToFile(
                    mBitmap,
                    FileUtils.getAlbumPicPath("1"), this);

            mBitmap.recycle();

        } else if (works.productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style2))) {
            Bitmap mBitmap = BitmapUtils.getBitmap(works.filepaths[0], ImageSize.Frame_Style2.IMG_W,
                    ImageSize.Frame_Style2.IMG_H);

            BitmapUtils.writeUploadBitmapToFile(
                    mBitmap,
                    FileUtils.getAlbumPicPath("1"), this);

            mBitmap.recycle();
        } else if (works.productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style3))) {
            Bitmap mBitmap = BitmapUtils.getBitmap(works.filepaths[0], ImageSize.Frame_Style3.IMG_W,
                    ImageSize.Frame_Style3.IMG_H);

            BitmapUtils.writeUploadBitmapToFile(
                    mBitmap,
                    FileUtils.getAlbumPicPath("1"), this);

            mBitmap.recycle();
        }
    }

    /**
     * Writes each photo as file i+1, sized as portrait or landscape. Photos at indexes 0 to 12 are
     * also drawn into fixed cells of a white 500×500 cover. When index 12 is drawn, an overlay
     * drawable is stretched over the whole cover and the cover is written as file "0". With 12 or
     * fewer photos the cover is never finished or written.
     */
    private void processAlbumPhoto(Works works) {
        // Cells use integer division: 500/3 = 166 and 500/6 = 83. Three cells span 498 px, so the
        // grid leaves a 2-pixel white strip at the right and bottom.
        Bitmap firstBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(firstBitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        Rect mSrcRect = new Rect();
        Rect mDrawRect = new Rect();

        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // loading pixels, so orientation is read cheaply and the returned value is ignored.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // 13 or more images also write the cover, one more write to wait for.
        if (works.filepaths.length > 12) {
            left++;
        }
        for (int i = 0; i < works.filepaths.length && !writeerror; i++) {

            BitmapFactory.decodeFile(works.filepaths[i], opts);

            Bitmap bitmap;
            // Taller than wide uses the vertical album size; square or wider uses the horizontal
            // size.
            if (opts.outHeight > opts.outWidth) {
                bitmap = BitmapUtils.getBitmap(works.filepaths[i], ImageSize.AlbumSize_VER.IMG_W,
                        ImageSize.AlbumSize_VER.IMG_H);
            } else {
                bitmap = BitmapUtils.getBitmap(works.filepaths[i], ImageSize.AlbumSize_HOR.IMG_W,
                        ImageSize.AlbumSize_HOR.IMG_H);
            }

            BitmapUtils.writeBitmapToFileThread(
                    bitmap,
                    FileUtils.getAlbumPicPath("" + (i + 1)), this);

            // Layout on the 500 canvas, as (x, y): 0 at (0,0); 1 and 2 are 83-wide halves at
            // (0,166) and (83,166); 3 at (0,332); 4 and 5 are 83-high at (166,0) and (166,83); 6
            // at the centre (166,166); 7 and 8 at (166,332) and (166,415); 9 at (332,0); 10 and 11
            // at (332,166) and (415,166); 12 at (332,332).
            switch (i) {

                case 0:
                    // Every cell builds its draw rectangle at the origin and moves it with
                    // translate. save and restore keep that offset from carrying into the next
                    // cell.
                    canvas.save();
                    int w = canvas.getWidth() / 3;
                    int h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    // Picks a centred part of the photo with the same aspect ratio as the cell, so
                    // the photo is cropped to fill the cell instead of being stretched.
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();

                    break;
                case 1:

                    canvas.save();
                    w = canvas.getWidth() / 6;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    // With the 500 canvas, h is 166, so this half-cell covers y 166 to 332 at x 0
                    // to 83.
                    canvas.translate(0, h);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();

                    break;
                case 2:

                    canvas.save();
                    w = canvas.getWidth() / 6;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w, h);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 3:

                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(0, h * 2);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 4:

                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 6;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w, 0);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 5:

                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 6;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w, h);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 6:

                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w, h);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 7:

                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 6;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w, h * 4);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 8:
                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 6;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w, h * 5);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 9:

                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w * 2, 0);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 10:
                    canvas.save();
                    w = canvas.getWidth() / 6;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w * 4, h);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 11:
                    canvas.save();
                    w = canvas.getWidth() / 6;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w * 5, h);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();
                    break;
                case 12:
                    canvas.save();
                    w = canvas.getWidth() / 3;
                    h = canvas.getHeight() / 3;
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = w;
                    mDrawRect.bottom = h;
                    calcSrcRect(bitmap, mDrawRect, mSrcRect);
                    canvas.translate(w * 2, h * 2);
                    canvas.drawBitmap(bitmap, mSrcRect, mDrawRect,
                            paint);
                    canvas.restore();

                    // 覆盖封面顶层图案后写出封面图
                    Bitmap temp = BitmapFactory.decodeResource(
                            MyApplication.getInstance()
                                    .getResources(),
                            R.drawable.ic_album_first_top);


                    // The overlay is stretched to the full canvas whatever the drawable's own
                    // aspect ratio.
                    mDrawRect.left = 0;
                    mDrawRect.top = 0;
                    mDrawRect.right = canvas.getWidth();
                    mDrawRect.bottom = canvas.getHeight();
                    mSrcRect.left = 0;
                    mSrcRect.top = 0;
                    mSrcRect.bottom = temp.getHeight();
                    mSrcRect.right = temp.getWidth();
                    canvas.drawBitmap(temp, mSrcRect, mDrawRect, paint);
                    temp.recycle();
                    // The cover takes name "0", ahead of the photo files "1" onward, and counts as
                    // the extra write added to left.
                    BitmapUtils.writeBitmapToFileThread(
                            firstBitmap, FileUtils.getAlbumPicPath("0"), this);
                    firstBitmap.recycle();
                    break;
            }
            bitmap.recycle();
        }
    }

    /**
     * Finds the largest centred rectangle in outBitmap that has mDrawRect's aspect ratio. Using
     * the smaller of the two scale factors keeps that rectangle inside the bitmap. For example, an
     * 830×830 bitmap with an 83×166 cell gives xscale 10 and yscale 5, so scale is 5 and the
     * source is 415×830. That yields left 207, right 622, top 0 and bottom 830.
     */
    private void calcSrcRect(Bitmap outBitmap, Rect mDrawRect, Rect mSrcRect) {

        float xscale = ((float) outBitmap.getWidth()) / mDrawRect.width();
        float yscale = ((float) outBitmap.getHeight()) / mDrawRect.height();
        float scale = xscale < yscale ? xscale : yscale;

        int srcw = (int) (((float) mDrawRect.width()) * scale);
        int srch = (int) (((float) mDrawRect.height()) * scale);

        // The two halves are each rounded down by integer division, so an odd leftover width can
        // shift the crop by one pixel.
        mSrcRect.left = (outBitmap.getWidth() - srcw) / 2;
        mSrcRect.top = (outBitmap.getHeight() - srch) / 2;
        mSrcRect.right = (outBitmap.getWidth() + srcw) / 2;
        mSrcRect.bottom = (outBitmap.getHeight() + srch) / 2;
        Log.d("draw:", mDrawRect.toString());
        Log.d("src:", mSrcRect.toString());
    }

    /**
     * synchronized so that callbacks arriving at the same time cannot lose a decrement of left.
     * onProcessOver fires only on the call that makes left exactly zero.
     */
    @Override
    public synchronized void onWriteFileSucess() {
        writeerror = false;
        left--;
        if (left == 0 && mProcessListener != null) {
            mProcessListener.onProcessOver();
        }
    }

    /**
     * Reports each failure to the listener at once. left is not decremented here, so a failed
     * write keeps the count above zero.
     */
    @Override
    public void onWriteFileFailed() {
        writeerror = true;

        mProcessListener.onProcessFailed();
    }
}
