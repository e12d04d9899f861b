/*
 * Shows a paging carousel of the "circle" home pictures, as a FrameLayout placed in a layout.
 * ini() reads the stored pictures, inflates a ViewPager with GuidePageAdapter, and builds a row of
 * dots with one white cursor that onPageScrolled slides along. mHandler advances the page every 5
 * seconds once it has been started, and onPageScrolled keeps its shared index in step with the
 * page shown. Each page's image resizes this view and the pager to the image's aspect ratio, and
 * tapping a page opens WebActivity with the URL stored in the page's tag.
 */
package com.galvetor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvetor.homeimg.HomeImgManager;
import com.galvetor.jfr.R;
import com.galvetor.jfr.WebActivity;
import com.galvetor.json.HomePicJson;
import com.galvetor.view.AdjustImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class IntroduceFragment extends FrameLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager mViewPager;
	private LinearLayout layout_allcursor, layout_cursor_selector;
	/**
	 * Keeps the image views for the pages, in the order they were created, so instantiateItem can
	 * reuse them.
	 */
	private ArrayList<AdjustImageView> imvlist = new ArrayList<AdjustImageView>();
	private String TAG = getClass().getName();
	private View imv_cursor;
	private HomeImgManager mImgManager = new HomeImgManager();
	private HomePicJson.PicJson jsons[];
	private GuidePageAdapter mPageAdapter;
	LinearLayout.LayoutParams mCursorParams;
	/**
	 * The page the auto-advance starts from. onPageScrolled and mHandler both write it.
	 */
	private int index = 0;

	public IntroduceFragment(Context context) {
		super(context);

		// Field initializers, including mHandler, run after super() and before this call, so ini()
		// can already schedule messages.
		ini();
	}

	public IntroduceFragment(Context context, AttributeSet attrs) {
		super(context, attrs);

		ini();
	}

	public void ini() {
		// The boolean result is ignored. Only a null picture array stops the build.
		mImgManager.iniPic();
		jsons = mImgManager.getCirclePic();
		if (jsons != null) {
			if (jsons.length > 1 && jsons[1].type.equals("2")) {
				// The auto-advance starts only when there are at least two entries and the second
				// entry's type is "2". The check on length keeps jsons[1] in range.
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.view_homepage_introduce, null);
			addView(v);
			mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
			mPageAdapter = new GuidePageAdapter();
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(this);
			layout_allcursor = (LinearLayout) v
					.findViewById(R.id.linearlayout_cursor);
			layout_cursor_selector = (LinearLayout) v
					.findViewById(R.id.linearlayout_cursor_selector);
			layout_allcursor.removeAllViews();
			layout_cursor_selector.removeAllViews();
			iniIndexPoint();
		}
	}

	
	/**
	 * Sets a provisional height of 32% of the screen width (the carousel's own width is still 0
	 * here), e.g. 1000 px wide gives 320 px. onLoadingComplete later replaces it with the image's
	 * own aspect ratio. The parent must be a LinearLayout for this cast to work.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		int height = (int) (getResources().getDisplayMetrics().widthPixels * 0.32);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}

	/** The screen dropped this view: its auto-advance ends with it. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(0);
	}

	private void iniIndexPoint() {
		LayoutInflater layf = LayoutInflater.from(getContext());
		View v;
		// One plain dot is added per entry, for example three entries give three dots.
		for (int i = 0; jsons != null && i < jsons.length; i++) {
			v = layf.inflate(R.layout.imv_cursor_circle, null);
			layout_allcursor.addView(v);
		}
		imv_cursor = layf.inflate(R.layout.imv_cursor_circle_white, null);
		layout_cursor_selector.addView(imv_cursor);
	}

	/**
	 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
	 * saveState returns null, so no pager state is kept.
	 */
	private class GuidePageAdapter extends PagerAdapter {

		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView v = (ImageView) object;
			// The tag is replaced with false when the page leaves the pager, and instantiateItem
			// sets a fresh URL when the page is built again.
			v.setTag(false);
			v.setBackgroundResource(0);
			((ViewPager) container).removeView(v);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return jsons == null ? 0 : jsons.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final HomePicJson.PicJson guidepic = jsons[position];
			AdjustImageView imv;
			// Reuses a stored image view when one exists for this position, and otherwise creates
			// one and appends it to imvlist.
			if (imvlist.size() - 1 > position) {
				imv = imvlist.get(position);
			} else {
				imv = new AdjustImageView(getContext());
				imvlist.add(imv);
			}
			// A view can have only one parent, and adding a view that still has one throws
			// IllegalStateException. For that reason, a reused view is removed from its old parent
			// first.
			if (imv.getParent() != null) {
				ViewGroup parent = (ViewGroup) imv.getParent();
				parent.removeView(imv);
			}
			imv.setImageResource(R.drawable.ic_circle_default);
			((ViewPager) container).addView(imv, 0);
			imv.setOnClickListener(IntroduceFragment.this);
			imv.setTag("http://promo.example/index.php/Index/index/id/"
					+ guidepic.id);
			ImageLoader.getInstance().displayImage(
					guidepic.getPicUrl(getContext()), imv,
					getSimpleOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The page takes this view's width, and its height comes from the
							// bitmap's aspect ratio. For example, a width of 1080 and a 750×240
							// image give 1080 × 0.32 = 345.6, truncated to 345.
							int width = getWidth();
							int height = (int) (width * ((float) loadedImage
									.getHeight() / loadedImage.getWidth()));
							// 设置imageview的高度
							ViewPager.LayoutParams tParams = (ViewPager.LayoutParams) (view
									.getLayoutParams());
							tParams.width = width;
							tParams.height = height;
							view.setLayoutParams(tParams);
							// The same height is written to the page, this view (whose parent must
							// be a LinearLayout) and the pager (whose parent must be a
							// RelativeLayout). This replaces the provisional height set in
							// onAttachedToWindow.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
							params.height = height;
							setLayoutParams(params);// 设置容器的大小
							RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) mViewPager
									.getLayoutParams();
							pagerParams.height = height;// 设置viewpage的大小
							mViewPager.setLayoutParams(pagerParams);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			return imv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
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
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mCursorParams == null)
			mCursorParams = (LinearLayout.LayoutParams) imv_cursor
					.getLayoutParams();
		// The cursor moves one cursor width per page. For example, a 20 px cursor at position 1
		// with an offset of 0.5 gets a left margin of 30 px.
		mCursorParams.leftMargin = (int) (imv_cursor.getWidth() * (positionOffset + position));
		imv_cursor.setLayoutParams(mCursorParams);
		// The page at the left edge, so auto-advance goes on from the page that is shown.
		index = position;
	}

	@Override
	public void onPageSelected(int position) {

	}

	private DisplayImageOptions getSimpleOptions() {
		// Unlike the tile options in HomePageFragment, this keeps pages out of the memory cache
		// and uses only the disk cache. One default drawable covers loading, an empty URI and
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_load_default)
				.showImageForEmptyUri(R.drawable.ic_load_default)
				.showImageOnFail(R.drawable.ic_load_default)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
		return options;
	}

	/**
	 * dispatchMessage is overridden, so every message sent to this handler advances the page,
	 * whatever its what value. For example, with three entries the index goes 0, 1, 2, 0.
	 */
	Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			// Wraps back to 0 after the last entry, then schedules itself again, so the loop runs
			// until onDetachedFromWindow removes it.
			if (index < jsons.length - 1) {
				index++;
			} else {
				index = 0;
			}
			mViewPager.setCurrentItem(index);
			mHandler.sendEmptyMessageDelayed(0, 5000);
		};
	};

	@Override
	public void onClick(View v) {
		Intent in = new Intent(getContext(), WebActivity.class);
		// The tag holds the URL that instantiateItem set for this page. WebActivity gets it with a
		// fixed title.
		String url = (String) v.getTag();
		in.putExtra("url", url);
		in.putExtra("title", "活动");
		getContext().startActivity(in);
	}
}
