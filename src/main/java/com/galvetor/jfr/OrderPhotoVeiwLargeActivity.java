/*
 * Shows remote photos full screen in a swipeable pager, starting at the index given by the "item"
 * extra, with one page per relative path in the "urls" extra. The inner adapter takes views from
 * imvlist, reusing any PhotoView that destroyItem has detached and creating one only when none is
 * free. Each page's image is loaded through the ImageLoader singleton with options built once.
 * Those options cache on disk but not in memory. The image address is the R.string.url value with
 * "index.php" removed, followed by the relative path.
 */
package com.galvetor.jfr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class OrderPhotoVeiwLargeActivity extends Activity {
	private String[] urls;
	/**
	 * Pool of page views; it grows only when no detached view exists and never shrinks, so its
	 * size is the most pages ever attached at once.
	 */
	private ArrayList<PhotoView> imvlist = new ArrayList<PhotoView>();
	private DisplayImageOptions mDisplayImageOptions;
	private ViewPager mViewPager;
	private OrderPhotoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vieworderphoto_large);
		urls = getIntent().getStringArrayExtra("urls");
		mAdapter = new OrderPhotoAdapter();
		mViewPager = (ViewPager) findViewById(R.id.view_pager_photo);
		mViewPager.setAdapter(mAdapter);
		// Defaults to the first page when the caller passes no index.
		int id = getIntent().getIntExtra("item", 0);
		mViewPager.setCurrentItem(id);
	}

	public void onBackViewClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Built on first use and reused for every page.
	 */
	private DisplayImageOptions getSimpleOptions() {
		if (mDisplayImageOptions == null) {
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_load_default) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_load_default) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ic_load_default) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build();
		}
		return mDisplayImageOptions;
	}

	private class OrderPhotoAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoView v = (PhotoView) object;
			((ViewPager) container).removeView(v);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A missing "urls" extra gives an empty pager, so instantiateItem is never called and
			// never indexes a null array.
			return urls == null ? 0 : urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			String path = urls[position];
			PhotoView imv = null;
			// A view with no parent was removed by destroyItem and can take the new page.
			for (PhotoView eimv : imvlist) {
				if (eimv.getParent() == null) {
					imv = eimv;
					break;
				}
			}
			if (imv == null) {
				imv = new PhotoView(OrderPhotoVeiwLargeActivity.this);
				imv.setScaleType(ImageView.ScaleType.CENTER);
				imvlist.add(imv);
			}
			((ViewPager) view).addView(imv, 0);
			// Clears the loader's whole memory cache before every page load; with
			// cacheInMemory(false), images are served again from the disk cache.
			ImageLoader.getInstance().clearMemoryCache();
			// replace removes every "index.php" in the base string, so a base ending in index.php
			// with path img/1.jpg becomes the base's directory followed by img/1.jpg.
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.url).replace("index.php", "") + path, imv,
					getSimpleOptions());
			// A reused view may still hold the zoom from its previous page, so it is reset to the
			// minimum scale.
			imv.setScale(imv.getMinimumScale());
			return imv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view, so plain equality matches them.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting no stable position makes the pager destroy and recreate every page on
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

	}
}
