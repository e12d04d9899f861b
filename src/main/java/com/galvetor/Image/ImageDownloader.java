/*
 * Downloads every picture URL of a goods item in parallel and saves each one to a per-item,
 * per-index local path. downloadImage queues one DownloadRunnable per URL on a shared five-thread
 * pool. Each task reports through the DownloaderListener from its pool thread, using a counter
 * shared by all tasks of this instance. A file already on disk counts as a success without any
 * network access.
 */
package com.galvetor.Image;

import android.util.Log;

import com.galvetor.json.GoodsListJson;
import com.galvetor.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageDownloader
{
	/**
	 * Five worker threads are shared by every downloadImage call, so at most five pictures
	 * transfer at once.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	
	private DownloaderListener mListener;
	
	/**
	 * Counts finished pictures across all items and is never reset, so picCount keeps rising over
	 * repeated calls.
	 */
	private AtomicInteger downloadCount=new AtomicInteger();
	
	public ImageDownloader(DownloaderListener listener)
	{
		mListener=listener;
	}
	
	public void downloadImage(final GoodsListJson.GoodItem item)
	{
		final String[] url=item.getPicUrls();
		
		// An item with no URLs reports success at once, with count 0, on the caller's thread.
		if(url==null||url.length==0)
		{
			if(mListener!=null)
			{
				mListener.onDownloadSucess(0);
			}
			return;
		}
		final int size=url.length;
		
		for(int i=0;i<size;i++)
		{
			// The index becomes part of the local file name, so URL 0 goes to picture "0", URL 1
			// to "1", and so on.
			pool.execute(new DownloadRunnable(url[i],FileUtils.getWorkPicPath(item.id, i+"")));
		}
		
	}
	
	private class DownloadRunnable implements Runnable
	{
		private String netUrl;
		private String localPath;
		
		public DownloadRunnable(String url,String localPath)
		{
			netUrl=url;
			this.localPath=localPath;
		}
		
		@Override
		public void run()
		{
			try
			{
				File tempFile=new File(localPath);
				// An existing final file is treated as already downloaded and still advances the
				// shared count.
				if(tempFile.exists())
				{
					int count=downloadCount.incrementAndGet();
					if(mListener!=null)
					{
						mListener.onDownloadSucess(count);
					}
					return;
				}
				
				
				long utc = System.currentTimeMillis();
				
				URL url=new URL(netUrl);
				URLConnection con=url.openConnection();
				con.setReadTimeout(15*1000);
				
				
				InputStream is=con.getInputStream();
				byte[] bs=new byte[10*1024];
				int len;
				// Bytes go to a ".temp" file first, so a half-finished transfer never sits at
				// localPath, where the check above would mistake it for a finished one.
				String tempPath=localPath+".temp";
				
				tempFile=new File(tempPath);
				if(tempFile.exists())
				{
					tempFile.delete();
				}
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();
				OutputStream os=new FileOutputStream(tempFile);
				
				while((len=is.read(bs))!=-1)
				{
					os.write(bs, 0, len);
				}
				os.close();
				is.close();
				 
				 // The count is taken before the copy result is known, so it advances whether the
				 // copy succeeds or not.
				 int count=downloadCount.incrementAndGet();
				
				 if(FileUtils.copyFileToNewFile(tempPath, localPath))
				 {
					 tempFile.delete();
					 if(mListener!=null)
						{
							mListener.onDownloadSucess(count);
						}
				 }
				 else
				 {
					 if(mListener!=null)
						{
							mListener.onDownloadFailed();
						}
				 }
				 
				 Log.d("耗时:",""+(System.currentTimeMillis() - utc));
				 
				return;
					
				
				
			}catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Reached only when an exception skipped the return above.
			if(mListener!=null)
			{
				mListener.onDownloadFailed();
			}

		}
		
	}
	public interface DownloaderListener
	{
		void onDownloadSucess(int picCount);

		void onDownloadFailed();
	}
}
