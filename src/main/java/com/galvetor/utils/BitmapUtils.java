/*
 * Static helpers that crop, stretch, mask, rotate and mirror bitmaps on a Canvas, decode image
 * files with subsampling, and write bitmaps to disk as JPEG. Most methods are synchronized on the
 * class, so decoding and writing calls from different threads run one at a time.
 * writeUploadBitmapToFile searches for a JPEG quality that gives a file near 250 KB; compressPic
 * decodes a file and hands the result to it. writeBitmapToFileThread copies the bitmap and writes
 * it at a fixed quality on a new thread. Outcomes are reported through WriteFileListener.
 */
package com.galvetor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * Centre-crops the source to the output aspect ratio and then scales it. Taking the smaller
     * ratio picks the largest source region of that shape; e.g. 1000x500 into 200x200 gives ratios
     * 5 and 2.5, a scale of 2.5, and a 500x500 region starting at x 250. RGB_565 drops alpha.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int outwidth, int outheight) {
        Bitmap outBitamp = Bitmap.createBitmap(outwidth, outheight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(outBitamp);

        float xScale = bitmap.getWidth() / (float) outBitamp.getWidth();
        float yScale = bitmap.getHeight() / (float) outBitamp.getHeight();
        float scale = xScale < yScale ? xScale : yScale;
        int srcw = (int) (outBitamp.getWidth() * scale);
        int srch = (int) (outBitamp.getHeight() * scale);

        Rect outRect = new Rect(0, 0, outwidth, outheight);
        Rect srcRect = new Rect((bitmap.getWidth() - srcw) / 2,
                (bitmap.getHeight() - srch) / 2, (bitmap.getWidth() + srcw) / 2,
                (bitmap.getHeight() + srch) / 2);

        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, srcRect, outRect, paint);
        return outBitamp;
    }

    /**
     * Stretches the whole source into a square without keeping its aspect, so a non-square input
     * is distorted.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int outSize) {
        Bitmap outBitamp = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(outBitamp);

        Rect outRect = new Rect(0, 0, outBitamp.getWidth(), outBitamp.getHeight());
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, srcRect, outRect, paint);
        return outBitamp;
    }

    /**
     * Fits the bitmap, centred, inside a square box whose side is the output width less minSpace
     * (a fraction of that width) on each side. The box uses the width only; outheight affects
     * centring alone. E.g. a width of 400 with minSpace 0.1 gives a 320 box, so a 640x480 bitmap
     * scales by 0.5 to 320x240. The filled round rectangle is drawn first, and SRC_IN then keeps
     * bitmap pixels only where that shape is opaque, which rounds the corners.
     */
    public static Bitmap drawBitmapCenter(int outwidth, int outheight,
                                          Bitmap bitmap, float minSpace,
                                          int roundpx, boolean flipx, int index) {
        Matrix matrix = new Matrix();
        Bitmap outBitmap = Bitmap.createBitmap(outwidth, outheight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(outBitmap);
        int maxWidth = (int) (canvas.getWidth() * (1f - 2 * minSpace));
        int maxHeight = maxWidth;

        float xScale = maxWidth / (float) bitmap.getWidth();
        float yScale = maxHeight / (float) bitmap.getHeight();
        float scale = xScale < yScale ? xScale : yScale;

        int outw = (int) (bitmap.getWidth() * scale);
        int outh = (int) (bitmap.getHeight() * scale);

        RectF rectF = new RectF();
        rectF.left = (canvas.getWidth() - outw) / 2;
        rectF.top = (canvas.getHeight() - outh) / 2;
        rectF.right = (canvas.getWidth() + outw) / 2;
        rectF.bottom = (canvas.getHeight() + outh) / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);// 设置实心
        canvas.drawRoundRect(rectF, roundpx, roundpx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // A negative x scale maps the image leftwards from its origin, so the mirrored case is
        // translated to rectF.right instead of left to land in the same rectangle.
        if (!flipx) {
            matrix.setScale(scale, scale);
            matrix.postTranslate(rectF.left, rectF.top);
        } else {
            matrix.setScale(-scale, scale);
            matrix.postTranslate(rectF.right, rectF.top);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.save();
        Log.d("", rectF.left + " + " + rectF.right + " + " + rectF.top + " + " + rectF.bottom);
        return outBitmap;
    }

    /**
     * Stretches the bitmap to exactly needWidth by needHeight and centres it. The translate is
     * applied to the caller's canvas and is not undone, so later drawing on that canvas is shifted
     * as well.
     */
    public static void drawBitmapCenter(Canvas canvas, Bitmap bitmap, int needWidth, int needHeight) {
        Matrix matrix = new Matrix();
        float scalex = needWidth / (float) bitmap.getWidth();
        float scaley = needHeight / (float) bitmap.getHeight();

        matrix.setScale(scalex, scaley);
        canvas.translate((canvas.getWidth() - needWidth) / 2, (canvas.getHeight() - needHeight) / 2);
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Rotates the bitmap 90 degrees clockwise into a bitmap with width and height swapped. After
     * rotate(90), translating by minus the canvas width maps source pixel (x, y) to (height - y,
     * x). The red fill shows only through transparent source pixels, and RGB_565 then drops alpha.
     */
    public static synchronized Bitmap roteBitmap(Bitmap bitmap) {

        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(outBitmap);

        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        canvas.rotate(90);
        canvas.translate(0, -canvas.getWidth());
        canvas.drawColor(Color.RED);
        canvas.drawBitmap(bitmap, matrix, paint);

        return outBitmap;
    }

    /**
     * Mirrors the bitmap horizontally. The -1 x scale sends x to -x, and the canvas translate by
     * its width shifts that back, so pixel x lands at width - x. The output keeps the source's
     * config.
     */
    public static synchronized Bitmap flipBitmapX(Bitmap bitmap) {

        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(outBitmap);

        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        matrix.setScale(-1f, 1f);
        canvas.translate(canvas.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);

        return outBitmap;
    }

    /**
     * Rounds the corners with a fixed 50 px radius, whatever the bitmap size. The opaque round
     * rectangle is drawn first, and the bitmap is then drawn with SRC_IN, so only pixels inside
     * the shape survive.
     */
    public static synchronized Bitmap toRoundBitmap(Bitmap bitmap) {

        // ARGB_8888 has alpha, so the corners outside the rounded rectangle stay transparent.
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);

        int roundpx = 50;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = outBitmap.getWidth();
        rectF.bottom = outBitmap.getHeight();

        canvas.drawRoundRect(rectF, roundpx, roundpx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap, matrix, paint);

        return outBitmap;
    }

    /**
     * Returns false and reports failure when the file cannot be decoded. Otherwise the result and
     * the listener calls come from writeUploadBitmapToFile. The decoded bitmap is created here, so
     * it is recycled here.
     */
    public static synchronized boolean compressPic(String path, String outpath, WriteFileListener listener) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inPreferredConfig = null;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            if (listener != null) {
                listener.onWriteFileFailed();
            }
            return false;
        }
        boolean issucess = writeUploadBitmapToFile(bitmap, outpath, listener);
        bitmap.recycle();
        System.gc();
        return issucess;
    }

    /**
     * 压缩bitmap图片，并写入到目标路径
     * @param bitmap      要写入的图片
     * @param newfilepath 目标文件路径
     * @param listener    写文件结果回调，可为null
     * @return 写入是否成功
     */
    public static synchronized boolean writeUploadBitmapToFile(Bitmap bitmap, String newfilepath,
                                                               WriteFileListener listener) {
        Log.d("", "写文件:" + newfilepath);
        File newfile = new File(newfilepath);
        // Creating the parent directories for a new path, or deleting an existing file, lets
        // createNewFile start from an empty file.
        if (!newfile.exists()) {
            newfile.getParentFile().mkdirs();
        } else {
            newfile.delete();
        }
        try {
            newfile.createNewFile();
            FileOutputStream outstream = new FileOutputStream(newfilepath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Starts at quality 70 and steps toward a size within 50 KB of 250 KB. Each step is 5
            // when the size is 50 to 100 KB away and 10 when it is further.
            int options = 70;
            long utc = System.currentTimeMillis();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            int resultSize = baos.toByteArray().length;
            final int normalSize = 250 * 1024;// 250k
            int span = Math.abs(resultSize - normalSize);
            boolean large = resultSize > normalSize;
            // The loop stops when the size lands in the band, or when it crosses the target (large
            // records which side the first attempt was on). It also stops when the quality would
            // go past 100 or under 20; it is then clamped without compressing again. E.g. 400 KB
            // at 70 gives 60; if that yields 240 KB, the loop ends there and keeps 60.
            while (span > 50 * 1024) {
                baos.reset();
                if (resultSize > normalSize) {
                    if (span < 100 * 1024) {
                        options -= 5;
                    } else {
                        options -= 10;
                    }
                } else {
                    if (span < 100 * 1024) {
                        options += 5;
                    } else {
                        options += 10;
                    }
                }
                Log.d("op", "" + options);
                if (options > 100) {
                    options = 100;
                    break;
                } else if (options < 20) {
                    options = 20;
                    break;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                resultSize = baos.toByteArray().length;
                span = Math.abs(resultSize - normalSize);
                if (large && resultSize < normalSize) {
                    break;
                } else if (!large && resultSize > normalSize) {
                    break;
                }
            }
            Log.d("耗时:", (System.currentTimeMillis() - utc) + " options:"
                    + options);
            // Compresses again at the chosen quality, straight into the file; the buffer only
            // measured sizes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, outstream);
            outstream.close();
            baos.close();
            if (listener != null) {
                listener.onWriteFileSucess();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onWriteFileFailed();
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onWriteFileFailed();
            }
            return false;
        }
    }

    /**
     * Copies the bitmap to RGB_565 before the thread starts, so the caller can keep or recycle its
     * own bitmap. writeFile recycles the copy, and the listener is called on the new thread. The
     * write takes the class lock again inside writeFile and blocks other synchronized calls while
     * it runs.
     */
    public static synchronized void writeBitmapToFileThread(Bitmap bitmap, final String newfilepath, final WriteFileListener listener) {

        final Bitmap tBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        new Thread() {
            @Override
            public void run() {
                boolean result = writeFile(tBitmap, newfilepath);
                if (result) {
                    if (listener != null) {
                        listener.onWriteFileSucess();
                    }
                } else {
                    if (listener != null) {
                        listener.onWriteFileFailed();
                    }
                }
            }

        }.start();

    }

    /**
     * Writes at a fixed JPEG quality of 30 without the size search and recycles the bitmap it is
     * given, so callers must not use that bitmap afterwards.
     */
    private static synchronized boolean writeFile(Bitmap bitmap, String newfilepath) {

        Log.d("", "写文件:" + newfilepath);
        File newfile = new File(newfilepath);
        if (!newfile.exists()) {
            newfile.getParentFile().mkdirs();
        } else {
            newfile.delete();
        }
        try {
            newfile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            FileOutputStream outstream = new FileOutputStream(newfilepath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outstream);
            bitmap.recycle();
            outstream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A file that already has exactly the requested size is decoded as is. Otherwise it is
     * subsampled, then centre-cropped and scaled to fill outwidth x outheight, as scaleBitmap
     * does.
     */
    public static synchronized Bitmap getBitmap(String newfilepath, int outwidth, int outheight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap tempBitmap = BitmapFactory.decodeFile(newfilepath, options);

        Bitmap outBitamp;
        if (options.outWidth == outwidth && options.outHeight == outheight) {
            options.inJustDecodeBounds = false;
            tempBitmap = BitmapFactory.decodeFile(newfilepath, options);
            outBitamp = tempBitmap;
        } else {
            int maxwidth;
            if (outwidth > outheight) {
                maxwidth = outwidth;
            } else {
                maxwidth = outheight;
            }
            // The factor is the smaller quotient against the larger requested side, and the
            // increment below adds one. E.g. a 3000x2000 file for 600x400 gives quotients 3 and 5;
            // the smaller, 3, becomes 4, decoding 750x500 for a crop scale of 1.25. A small file
            // keeps the default 0, which becomes 1.
            if (options.outHeight > maxwidth || options.outWidth > maxwidth) {
                int hScale = options.outHeight / maxwidth;
                int wScale = options.outWidth / maxwidth;

                // 取较小的缩放比例
                if (hScale > wScale) {
                    options.inSampleSize = wScale;
                } else {
                    options.inSampleSize = hScale;
                }

            }
            options.inSampleSize++;
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            options.inJustDecodeBounds = false;// 加载bitmap
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = false;
            options.inPreferredConfig = null;
            options.inPurgeable = true;
            options.inInputShareable = true;

            tempBitmap = BitmapFactory.decodeFile(newfilepath, options);
            outBitamp = Bitmap.createBitmap(outwidth, outheight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(outBitamp);

            Rect outRect = new Rect(0, 0, outwidth, outheight);

            float xScale = tempBitmap.getWidth() / (float) outwidth;
            float yScale = tempBitmap.getHeight() / (float) outheight;

            float scale = xScale < yScale ? xScale : yScale;
            int srcw = (int) (outwidth * scale);
            int srch = (int) (outheight * scale);

            Rect srcRect = new Rect((tempBitmap.getWidth() - srcw) / 2,
                    (tempBitmap.getHeight() - srch) / 2, (tempBitmap.getWidth() + srcw) / 2,
                    (tempBitmap.getHeight() + srch) / 2);

            Paint paint = new Paint();
            canvas.drawBitmap(tempBitmap, srcRect, outRect, paint);

            // The intermediate decode is recycled after drawing; the exact-size branch returns the
            // decoded bitmap itself.
            tempBitmap.recycle();

        }
        return outBitamp;
    }

    /**
     * Subsamples only, with no crop. E.g. a 3000x2000 file with limits 800x600 gives quotients 3
     * and 3, an inSampleSize of 4 and a 750x500 result. A file that cannot be decoded yields null.
     */
    public static synchronized Bitmap getScareBitmap(String newfilepath, int maxwidth, int maxheight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap tempBitmap = BitmapFactory.decodeFile(newfilepath, options);
        // Height is compared with maxheight and width with maxwidth; the +1 always rounds the
        // sample factor up.
        if (options.outHeight > maxheight || options.outWidth > maxwidth) {
            int hScale = options.outHeight / maxheight;
            int wScale = options.outWidth / maxwidth;
            if (hScale > wScale) {
                options.inSampleSize = hScale + 1;
            } else {
                options.inSampleSize = wScale + 1;
            }
        }
        options.inJustDecodeBounds = false;// 加载bitmap
        tempBitmap = BitmapFactory.decodeFile(newfilepath, options);
        return tempBitmap;
    }

    /**
     * Uses the same subsampling as getScareBitmap, then returns a mutable RGB_565 copy of the
     * decode, which drops any alpha.
     */
    public static synchronized Bitmap getScareRoundBitmap(String newfilepath, int maxwidth, int maxheight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap tempBitmap = BitmapFactory.decodeFile(newfilepath, options);
        if (options.outHeight > maxheight || options.outWidth > maxwidth) {
            int hScale = options.outHeight / maxheight;
            int wScale = options.outWidth / maxwidth;
            if (hScale > wScale) {
                options.inSampleSize = hScale + 1;
            } else {
                options.inSampleSize = wScale + 1;
            }
        }
        options.inJustDecodeBounds = false;// 加载bitmap
        tempBitmap = BitmapFactory.decodeFile(newfilepath, options);

        Bitmap outBitmap = tempBitmap.copy(Bitmap.Config.RGB_565, true);

        return outBitmap;
    }

    /**
     * 写文件回调接口
     */
    public interface WriteFileListener {
        /**
         * Each callback is called on the thread that did the write: the caller's thread for
         * compressPic and writeUploadBitmapToFile, and the new thread for writeBitmapToFileThread.
         */
        void onWriteFileFailed();

        void onWriteFileSucess();
    }
}
