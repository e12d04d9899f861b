/*
 * Prepares and uploads every picture of a Works on a five-thread pool. uploadImage starts one
 * UploadThread per file path. Each task resizes its picture to the size for the product type and
 * writes it to an album path through BitmapUtils, with this class as the write listener. It then
 * sends the file with FileImageUpload and parses the reply as HTTPBasicJson. Results reach the
 * UploadFileListener from pool threads. A shared error flag, set by a failed write or a failed
 * request, makes the remaining tasks stop early.
 */
package com.galvetor.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.galvetor.http.FileImageUpload;
import com.galvetor.jfr.MyApplication;
import com.galvetor.jfr.R;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.BitmapUtils;
import com.galvetor.utils.FileUtils;
import com.galvetor.work.Works;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** 图片上传*/
public class ImageUploader implements BitmapUtils.WriteFileListener
{
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	private Works mWorks;
	/**
	 * Counts successful uploads for this instance. It is never reset, so the count carries over
	 * into a second uploadImage call.
	 */
	private AtomicInteger uploadcount=new AtomicInteger();
	/**
	 * Only ever set to true. Once set, every later task on this instance returns at its first
	 * check.
	 */
	private boolean error=false;
	private UploadFileListener mUploadFileListener;
	public ImageUploader()
	{
		
	}
	
	/**
	 * Replaces the current Works, so tasks still queued from an earlier call read the new one.
	 */
	public void uploadImage(Works works)
	{
		mWorks=works;
		startUpload();
	}
	private void startUpload()
	{
		int size=mWorks.filepaths.length;
		
		for(int i=0;i<size;i++)
		{
			pool.execute(new UploadThread(i));
		}
	}
	
	private class UploadThread implements Runnable
	{
		
		int index=0;
		public UploadThread(int index)
		{
			this.index=index;
		}
		
		
		@Override
		public void run()
		{
			// Skips work once an earlier task has failed.
			if(error) return;
			try
			{
				// Any product name other than album or photo frame is treated as a calendar.
				if(mWorks.productname.equals(Works.style_album))
				{
					processAlbumPhoto(mWorks,index);
				}
				else if(mWorks.productname.equals(Works.style_photoframe))
				{
					processFramePhoto(mWorks,index);
				}
				else
				{
					processCalendarPhoto(mWorks,index);
				}
				// A failed write has already been reported; its file is not uploaded.
				if(error) return;

				
				
				//上传文件处理
				FileImageUpload fileImageUpload=new FileImageUpload();
				String result=fileImageUpload.uploadImg(mWorks,index+"",index,mWorks.goods_id+"",mWorks.userid);
				
				// A null result falls through to the request-failure path below, which also sets
				// error.
				if(result!=null)
				{
					Gson gson = new Gson();
					HTTPBasicJson json = gson.fromJson(result, HTTPBasicJson.class);
					if(json.isSucess())
					{
						int count=uploadcount.incrementAndGet();
						Log.d("服务器反馈","上传成功");
						if(mUploadFileListener!=null)
						{
							mUploadFileListener.onUploadSucess(count, result);
						}						
					}
					else
					{
						Log.d("服务器反馈","上传失败");
						if(mUploadFileListener!=null)
						{
							mUploadFileListener.onUploadFailed();
						}
					}
					// A reply that says failure is reported but does not set error, so the other
					// files keep uploading.
					return;
				}
			}
			catch (Exception e)
			{
				// Any exception, including a reply that cannot be parsed, ends up on the failure
				// path below.
				Log.d("",e.toString());
			}
			Log.d("服务器反馈","请求失败");
			if(mUploadFileListener!=null)
			{
				mUploadFileListener.onUploadFailed();
			}
			error=true;
		}
	}
	
	
	
	/**处理日历*/
	private void processCalendarPhoto(Works works,int index)
	{
		// Every calendar page is scaled to 700 by 475 and written as picture index+1, so index 0
		// becomes "1".
		Bitmap bitmap = BitmapUtils.getBitmap(
				works.filepaths[index],
				ImageSize.CalendarSize.IMG_W,
			    ImageSize.CalendarSize.IMG_H);
		BitmapUtils.writeUploadBitmapToFile(
				bitmap,
				FileUtils.getAlbumPicPath((index+1)+""),
				this);
		bitmap.recycle();
	}
	
	/**处理相框*/
	private void processFramePhoto(Works works,int index)
	{
		// Uses only the first path and always writes picture "1", whatever the index. A style that
		// matches none of the three writes nothing.
		Bitmap mBitmap;
		if(works.productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style1)))
		{
			
		    mBitmap=BitmapUtils.getBitmap(
		    		works.filepaths[0],
		    		ImageSize.Frame_Style1.IMG_W, ImageSize.Frame_Style1.IMG_H);
		    
		    BitmapUtils.writeUploadBitmapToFile(mBitmap, FileUtils.getAlbumPicPath("1"),this);
		    mBitmap.recycle();
		}
		else if(works.productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style2)))
		{
		    mBitmap=BitmapUtils.getBitmap(works.filepaths[0],ImageSize.Frame_Style2.IMG_W, ImageSize.Frame_Style2.IMG_H);
		    
		    BitmapUtils.writeUploadBitmapToFile(mBitmap, FileUtils.getAlbumPicPath("1"),this);
		    mBitmap.recycle();
		}
		else if(works.productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style3)))
		{
		    mBitmap=BitmapUtils.getBitmap(works.filepaths[0],ImageSize.Frame_Style3.IMG_W, ImageSize.Frame_Style3.IMG_H);
		    
		    BitmapUtils.writeUploadBitmapToFile(mBitmap, FileUtils.getAlbumPicPath("1"),this);
		    mBitmap.recycle();
		}
		
	}
	
	
	/**处理相册*/
	private void processAlbumPhoto(Works works,int index)
	{
		Bitmap bitmap;
		// With inJustDecodeBounds set, decodeFile reads only the width and height, without loading
		// pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(works.filepaths[index],opts);
		// Height above width picks portrait, so a 3000×4000 photo gets 475×700. A square or
		// landscape photo gets 700×475.
		if(opts.outHeight>opts.outWidth)
		{
			bitmap=BitmapUtils.getBitmap(works.filepaths[index],ImageSize.AlbumSize_VER.IMG_W, ImageSize.AlbumSize_VER.IMG_H);

		}
		else
		{
			bitmap=BitmapUtils.getBitmap(works.filepaths[index],ImageSize.AlbumSize_HOR.IMG_W, ImageSize.AlbumSize_HOR.IMG_H);
		}
		BitmapUtils.writeUploadBitmapToFile(bitmap, FileUtils.getAlbumPicPath((index+1)+""),this);
		bitmap.recycle();
	}
	
	/**
	 * Set this before uploadImage, or callbacks from tasks that are already running are lost.
	 */
	public void setUploadFileListener(UploadFileListener l)
	{
		mUploadFileListener=l;
	}
	
	public static interface UploadFileListener
	{
		/**
		 * Receives the running success count and the raw JSON reply.
		 */
		void onUploadSucess(int picCount,String jReult);
		void onUploadFailed();
	}

	/**
	 * Nothing to do here; the task goes on to upload after the write.
	 */
	@Override
	public void onWriteFileSucess()
	{
		
	}

	/**
	 * Runs on the thread that wrote the file. Setting error here stops this task and all later
	 * ones before they upload.
	 */
	@Override
	public void onWriteFileFailed()
	{
		error=true;
		AppToastUtils.showToast(MyApplication.getInstance().getString(R.string.notice_process_file_error));
		if(mUploadFileListener!=null)
		{
			mUploadFileListener.onUploadFailed();
		}
	}
}
