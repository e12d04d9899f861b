/*
 * Shows a work's album as a page-curl book. onActivityCreated reads the "work" extra, restores the
 * last page index and wires CurlView to a PageProvider and a SizeChangedObserver. CurlView asks
 * PageProvider for each page, and loadBitmap builds the front and back textures from album picture
 * files, falling back to a drawable when none loads. The first updatePage also sizes the
 * background view through mHandler. The cover size comes from ImageSize or, when that is unset,
 * from the AlbumHomeFragment given to setHomeFragment. CurlView's scroll requests are passed on to
 * the hosting activity.
 */
package com.galvetor.photoalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvetor.Image.ImageSize;
import com.galvetor.jfr.PhotoAlbumActivity;
import com.galvetor.jfr.R;
import com.galvetor.utils.BitmapUtils;
import com.galvetor.utils.FileUtils;
import com.galvetor.work.Works;

import fi.norvotra.curl.CurlPage;
import fi.norvotra.curl.CurlView;

import java.io.File;

public class AlbumFragment extends Fragment implements
		CurlView.OnEnableViewPagerScrollListener {

	private View view_album_bg;
	private CurlView mCurlView;
	private Works works;

	/**
	 * Edge of the square the cover is drawn into; 0 means not yet known, and loadBitmap resolves
	 * it.
	 */
	private int roundPicSize = 0;

	private AlbumHomeFragment mHomeFragment;

	private int viewWidth;
	private int viewHeight;

	/**
	 * True until the first updatePage, so the background is sized only once.
	 */
	private boolean resizeBgView = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		works = getActivity().getIntent().getParcelableExtra("work");
		int index = 0;
		// Restores the page shown before a configuration change, as returned by
		// onRetainNonConfigurationInstance.
		if (getActivity().getLastNonConfigurationInstance() != null) {
			index = (Integer) getActivity().getLastNonConfigurationInstance();
		}
		view_album_bg = getActivity().findViewById(R.id.view_album_photo_bg);
		mCurlView = (CurlView) getActivity().findViewById(R.id.curl);
		mCurlView.setPageProvider(new PageProvider(works.filepaths));
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setCurrentIndex(index);
		mCurlView.setBackgroundColor(Color.TRANSPARENT);
		mCurlView.setOnEnableViewPagerScrollListener(this);

		ImageSize imageSize = new ImageSize();
		roundPicSize = imageSize.getRoundPicSize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_photo_album, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mCurlView = null;
		works = null;
		view_album_bg = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		mCurlView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurlView.onResume();
	}

	public void setHomeFragment(AlbumHomeFragment homeFragment) {
		mHomeFragment = homeFragment;
	}

	/**
	 * Not a Fragment callback; it returns the index that onActivityCreated reads back through
	 * getLastNonConfigurationInstance.
	 */
	public Object onRetainNonConfigurationInstance() {
		return mCurlView.getCurrentIndex();
	}

	// 覆写getcount和updatePage即可
	private class PageProvider implements CurlView.PageProvider {

		private String[] filepaths;

		public PageProvider(String[] filepaths) {
			this.filepaths = filepaths;
		}

		@Override
		public int getPageCount() {
			// Each curl page has two sides, so 5 paths give 5/2+1 = 3 pages covering picture
			// indices 0 to 5. The paths are only counted; the images come from
			// FileUtils.getAlbumPicPath.
			return (filepaths.length / 2) + 1;
		}

		private Bitmap loadBitmap(int width, int height, int index) {
			Bitmap b = null;
			Bitmap outBitmap;
			// The cover (index 0) is decoded at full size without checking that the file exists;
			// other pictures are scaled to the page only if their file exists.
			if (index == 0) {
				b = BitmapFactory.decodeFile(FileUtils.getAlbumPicPath(""+index));
			} else {
				File file = new File(
						FileUtils.getAlbumPicPath(""+index));
				if (file.exists()) {
					b = BitmapUtils.getScareBitmap(
							FileUtils.getAlbumPicPath(""+index), width, height);
				}
			}
			// A missing or undecodable picture shows the last-page drawable.
			if (b == null) {
				b = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_album_last_page);
			}
			if (index == 0) {
				// If neither this field nor ImageSize holds a size, the home fragment's width is
				// saved first, so setHomeFragment must have been called by then.
				if (roundPicSize == 0) {
					ImageSize imageSize = new ImageSize();
					if(imageSize.getRoundPicSize() ==0)
						imageSize.saveRoundPicSize(mHomeFragment
								.getRoundPicSize());
					roundPicSize = imageSize.getRoundPicSize();
				}
				outBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canva = new Canvas(outBitmap);
				BitmapUtils.drawBitmapCenter(canva, b, roundPicSize,
						roundPicSize);
				// The source is freed once it has been drawn into the new bitmap.
				b.recycle();
				b = null;
			} else {
				// Odd indices are back sides, and they get a 2-pixel gray line along the left
				// edge.
				if (index % 2 == 1) {
					outBitmap = BitmapUtils.drawBitmapCenter(width, height, b,
							0.05f, 10, true, index);
					b.recycle();
					b = null;
					Canvas canva = new Canvas(outBitmap);
					Paint paint = new Paint();
					paint.setColor(Color.GRAY);
					paint.setStrokeWidth(2);
					canva.drawLine(0, 0, 0, canva.getHeight(), paint);
				} else {
					outBitmap = BitmapUtils.drawBitmapCenter(width, height, b,
							0.05f, 10, false, index);
					b.recycle();
					b = null;
				}
			}
			return outBitmap;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			if(resizeBgView){
				AlbumFragment.this.viewWidth = width;
				AlbumFragment.this.viewHeight = height;
				resizeBgView = false;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_album_bg
								.getLayoutParams();
						// E.g. a 400x600 page makes the background 860x660.
						params.width = (int) (viewWidth * 2.15);
						params.height = (int) (viewHeight * 1.1);
						view_album_bg.setLayoutParams(params);
					}
				});
			}
			Bitmap b;
			// Page n maps to pictures 2n (front) and 2n+1 (back).
			b = loadBitmap(width, height, index * 2);
			page.setTexture(b, CurlPage.SIDE_FRONT);

			b = loadBitmap(width, height, (index * 2) + 1);
			page.setTexture(b, CurlPage.SIDE_BACK);

		}

	}

	/**
	 * Bound to the thread that constructs the fragment; the background resize is posted through
	 * it.
	 */
	Handler mHandler = new Handler();

	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			// A wider-than-tall view shows two pages side by side, otherwise one; the margins are
			// 10% either way.
			if (w > h) {
				mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
				mCurlView.setMargins(.1f, .1f, .1f, .1f);
			} else {
				mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
				mCurlView.setMargins(.1f, .1f, .1f, .1f);
			}

		}
	}

	/**
	 * The host activity must be a PhotoAlbumActivity, or the cast throws.
	 */
	@Override
	public void onEnableScroll(boolean enable) {
		((PhotoAlbumActivity) getActivity()).enableScroll(enable);
	}
}
