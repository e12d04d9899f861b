/*
 * Shows the product introduction at the "url" extra in a transparent WebView. When the URL ends in
 * .png or .jpg it is loaded through ImageLoader into an image view instead, with a placeholder
 * picked by product name. The loading listener callbacks toggle the progress bar, the image and a
 * reload button. On create it also clears cached files and sets the order status to false; the
 * start button passes the work on to NewWorkActivity.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galvetor.Order.OrderStatus;
import com.galvetor.utils.FileUtils;
import com.galvetor.view.AdjustImageView;
import com.galvetor.work.Works;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GoodsIntroduceActivity extends YYActivity implements
		ImageLoadingListener
{
	private WebView webView;
	private AdjustImageView imv_introduce;
	private String url;
	private Works works;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodintroduce);
		works = getIntent().getParcelableExtra("work");
		url = getIntent().getStringExtra("url");
		imv_introduce = (AdjustImageView) findViewById(R.id.imv_introduce);
		// Kept hidden until onLoadingComplete, so a failed load never shows the fail image here.
		imv_introduce.setVisibility(View.INVISIBLE);
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(url);
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Only the suffix decides: an image URL switches to the image view and hides the WebView.
		if (url.endsWith(".png") || url.endsWith(".jpg"))
		{
			loadImage();
			webView.setVisibility(View.GONE);
		}
		FileUtils.clearCachFile();
		new OrderStatus().setOrderStatus(false);
	}

	private void loadImage()
	{
		// Product name selects the placeholder; a name matching none of the three styles starts no
		// load at all.
		if (works.productname.equals(Works.style_album))
		{
			ImageLoader.getInstance().displayImage(url, imv_introduce,
					getSimpleOptions(R.drawable.ic_photoalbum_detail_introduce),
					this);
		}
		else if (works.productname.equals(Works.style_calendar))
		{
			ImageLoader.getInstance().displayImage(url, imv_introduce,
					getSimpleOptions(R.drawable.ic_calendar_detail_introduce),
					this);
		}
		else if (works.productname.equals(Works.style_photoframe))
		{
			ImageLoader.getInstance().displayImage(url, imv_introduce,
					getSimpleOptions(R.drawable.ic_photo_frame_introduce), this);
		}
	}

	public void onStartGoodsClick(View v)
	{
		Intent intent = new Intent(this, NewWorkActivity.class);
		intent.putExtra("work", works);
		startActivity(intent);
	}

	public void onBackPressed(View v)
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		webView.destroy();
		webView.destroyDrawingCache();
	}

	private DisplayImageOptions getSimpleOptions(int drawable)
	{

		// The product placeholder shows while loading and for an empty URI, and a generic image
		// shows on failure. Results are cached in memory and on disk and decoded as RGB_565 with
		// integer subsampling.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(R.drawable.ic_load_default).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{
	}

	public void onReloadClick(View v)
	{
		// The reload button is hidden and the progress bar shown again before the retry, mirroring
		// what onLoadingFailed set.
		findViewById(R.id.btn_reload).setVisibility(View.GONE);
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		loadImage();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		imv_introduce.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		// A failure shows the reload button and stops the spinner; the image stays hidden.
		findViewById(R.id.btn_reload).setVisibility(View.VISIBLE);
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view)
	{

	}
}
