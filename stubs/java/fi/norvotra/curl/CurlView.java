// Stand-in for the OpenGL page-curl view: the provider's pages drawn flat on a Canvas, turned by a horizontal swipe
package fi.norvotra.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The right page shows the front of page getCurrentIndex(); in SHOW_TWO_PAGES the left page shows
 * the back of the page before it. The index runs from 0 to getPageCount(), where every page is
 * turned.
 */
public class CurlView extends View {

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	public interface OnEnableViewPagerScrollListener {
		void onEnableScroll(boolean enable);
	}

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private OnEnableViewPagerScrollListener mScrollListener;
	private int mCurrentIndex;
	private int mViewMode = SHOW_ONE_PAGE;
	private float mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
	private final CurlPage mLeftPage = newPage(), mRightPage = newPage();
	private final Paint mColorPaint = new Paint();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float mDownX;
	private boolean mUpdatePosted;

	/** Pages are filled on the main thread after the changes of one turn, like a render pass. */
	private final Runnable mUpdate = new Runnable() {
		public void run() {
			mUpdatePosted = false;
			fillPages();
			invalidate();
		}
	};

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(PageProvider provider) {
		mPageProvider = provider;
		setCurrentIndex(mCurrentIndex);
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setOnEnableViewPagerScrollListener(OnEnableViewPagerScrollListener l) {
		mScrollListener = l;
	}

	public void setCurrentIndex(int index) {
		int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();
		mCurrentIndex = Math.max(0, Math.min(index, count));
		updatePages();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
		updatePages();
	}

	/** Fractions of the view's width and height. */
	public void setMargins(float left, float top, float right, float bottom) {
		mMarginLeft = left;
		mMarginTop = top;
		mMarginRight = right;
		mMarginBottom = bottom;
		updatePages();
	}

	/** Frees the textures; onResume fills them again. */
	public void onPause() {
		release(mLeftPage);
		release(mRightPage);
	}

	public void onResume() {
		updatePages();
	}

	protected CurlPage newPage() {
		return new CurlPage();
	}

	private void updatePages() {
		if (!mUpdatePosted) {
			mUpdatePosted = true;
			post(mUpdate);
		}
	}

	/** Has the provider fill the visible pages at the size of a page. */
	protected void fillPages() {
		release(mLeftPage);
		release(mRightPage);
		Rect r = pageRect(true);
		if (mPageProvider == null || r.isEmpty())
			return;
		if (mCurrentIndex < mPageProvider.getPageCount())
			mPageProvider.updatePage(mRightPage, r.width(), r.height(), mCurrentIndex);
		if (mViewMode == SHOW_TWO_PAGES && mCurrentIndex > 0)
			mPageProvider.updatePage(mLeftPage, r.width(), r.height(), mCurrentIndex - 1);
	}

	/** The area inside the margins, or its right or left half in SHOW_TWO_PAGES. */
	protected Rect pageRect(boolean right) {
		Rect r = new Rect((int) (getWidth() * mMarginLeft), (int) (getHeight() * mMarginTop),
				(int) (getWidth() * (1 - mMarginRight)), (int) (getHeight() * (1 - mMarginBottom)));
		if (mViewMode == SHOW_TWO_PAGES) {
			if (right)
				r.left = r.centerX();
			else
				r.right = r.centerX();
		}
		return r;
	}

	protected void release(CurlPage page) {
		for (int i = 0; i < 2; i++) {
			if (page.mTextures[i] != null)
				page.mTextures[i].recycle();
			page.mTextures[i] = null;
			page.mColors[i] = 0;
		}
	}

	/** Draws a side's colour, then its texture, scaled into rect. */
	protected void draw(Canvas canvas, CurlPage page, Rect rect, int side) {
		mColorPaint.setColor(page.mColors[side - 1]);
		canvas.drawRect(rect, mColorPaint);
		Bitmap texture = page.mTextures[side - 1];
		if (texture != null)
			canvas.drawBitmap(texture, null, rect, mBitmapPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		draw(canvas, mRightPage, pageRect(true), CurlPage.SIDE_FRONT);
		if (mViewMode == SHOW_TWO_PAGES)
			draw(canvas, mLeftPage, pageRect(false), CurlPage.SIDE_BACK);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeChangedObserver != null)
			mSizeChangedObserver.onSizeChanged(w, h);
		updatePages();
	}

	/** A page is held from down to up: the pager must not scroll meanwhile. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			enableScroll(false);
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				setCurrentIndex(mCurrentIndex + (dx < 0 ? 1 : -1));
			enableScroll(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			enableScroll(true);
			break;
		}
		return true;
	}

	private void enableScroll(boolean enable) {
		if (mScrollListener != null)
			mScrollListener.onEnableScroll(enable);
	}
}
