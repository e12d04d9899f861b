// Stand-in for the OpenGL calendar page-curl view: CurlView with a desktop behind the pages and the binding over them
package fi.norvotra.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import fi.norvotra.curl.CurlView;

public class CalendarView extends CurlView {

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);

		/** Fills the desktop drawn behind the whole view. */
		void updateDesktopPage(CurlPage page, int width, int height, int index);

		/** Fills the binding drawn over the right page. */
		void updateCirclePage(CurlPage page, int width, int height, int index);
	}

	private PageProvider mPageProvider;
	private final CurlPage mDesktopPage = new CurlPage(), mCirclePage = new CurlPage();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(final PageProvider provider) {
		mPageProvider = provider;
		super.setPageProvider(new CurlView.PageProvider() {
			public int getPageCount() {
				return provider.getPageCount();
			}

			public void updatePage(fi.norvotra.curl.CurlPage page, int width, int height, int index) {
				provider.updatePage((CurlPage) page, width, height, index);
			}
		});
	}

	@Override
	protected fi.norvotra.curl.CurlPage newPage() {
		return new CurlPage();
	}

	@Override
	protected void fillPages() {
		super.fillPages();
		release(mDesktopPage);
		release(mCirclePage);
		Rect r = pageRect(true);
		if (mPageProvider == null || r.isEmpty())
			return;
		mPageProvider.updateDesktopPage(mDesktopPage, getWidth(), getHeight(), getCurrentIndex());
		mPageProvider.updateCirclePage(mCirclePage, r.width(), r.height(), getCurrentIndex());
	}

	@Override
	public void onPause() {
		super.onPause();
		release(mDesktopPage);
		release(mCirclePage);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		draw(canvas, mDesktopPage, new Rect(0, 0, getWidth(), getHeight()), CurlPage.SIDE_FRONT);
		super.onDraw(canvas);
		draw(canvas, mCirclePage, pageRect(true), CurlPage.SIDE_FRONT);
	}
}
