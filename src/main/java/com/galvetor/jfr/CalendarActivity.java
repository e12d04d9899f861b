/*
 * Shows a photo calendar as a two-page flip book built from the photo paths in the "work" extra,
 * then lets the user save or order it. onCreate primes CalendarBitmapFactory with the paths,
 * attaches PageProvider to fill each page's textures, and works out a vertical padding that
 * SizeChangedObserver turns into view margins. Saving from the back dialog and ordering both
 * require a user id, then upload the work through WorkUploader. The upload callbacks set
 * uploadSucess and works.pic_status, and saveWork decides whether success opens the works list or
 * the order screen.
 */
package com.galvetor.jfr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvetor.AlertDialog.LoginNoticeDialog;
import com.galvetor.AlertDialog.PhotoBackLandDialog;
import com.galvetor.Order.OrderStatus;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.AppTools;
import com.galvetor.utils.BitmapCreateFactory;
import com.galvetor.work.WorkUploader;
import com.galvetor.work.Works;

import fi.norvotra.calendar.CalendarBitmapFactory;
import fi.norvotra.calendar.CalendarView;
import fi.norvotra.calendar.CurlPage;

public class CalendarActivity extends YYActivity implements
		WorkUploader.WorkUploadListener
{

	/**
	 * Set to null in onDestroy, which is why onPause and onResume check it before use.
	 */
	private CalendarView mCurlView;

	private Works works;
	/**
	 * Page count reported to CalendarView; at two sides per page, 13 pages give the 26 sides that
	 * updatePage tests against.
	 */
	private final int PAGES = 13;
	/**
	 * Pixel padding computed once in onCreate and read later by SizeChangedObserver.
	 */
	private int padding = 0;
	private Handler mHandler = new Handler();

	/**
	 * Set only when the user picks save in the back dialog, so that onUploadSucess opens the works
	 * list instead of the order screen; onUploadFailed clears it.
	 */
	private boolean saveWork = false;
	/**
	 * True when the work already had a goods_id at launch; it hides the order button and lets back
	 * leave directly, and is never recomputed.
	 */
	private boolean workview = false;
	/**
	 * Set only by onUploadSucess, after which save and order taps skip uploading again.
	 */
	private boolean uploadSucess = false;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendarpreview);
		works = getIntent().getParcelableExtra("work");
		workview = !TextUtils.isEmpty(works.goods_id);
		findViewById(R.id.tv_order).setVisibility(
				workview ? View.GONE : View.VISIBLE);
		// Default start index is one past the photo count, e.g. 12 paths give 13; after a
		// configuration change the index returned by onRetainNonConfigurationInstance replaces it.
		int index = works.filepaths.length + 1;
		if (getLastNonConfigurationInstance() != null)
		{
			index = (Integer) getLastNonConfigurationInstance();
		}
		// Must run before the page provider starts drawing, because loadBitmap reads its pages
		// from CalendarBitmapFactory.
		CalendarBitmapFactory.ini(works.filepaths);
		mCurlView = (CalendarView) findViewById(R.id.calendarView);
		mCurlView.setPageProvider(new PageProvider(works.filepaths));
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setCurrentIndex(index);
		mCurlView.setBackgroundColor(Color.TRANSPARENT);

		// Vertical padding that centers a calendar of 450:640 aspect at 70% of the screen width
		int height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7) * 640 / 450;
		// Example: a 1080x1920 display gives 756 px width, (756*640)/450 = 1075 px height in
		// integer math, so padding = (1920-1075)/2 = 422.
		padding = (getWindowManager().getDefaultDisplay().getHeight() - height) / 2;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCurlView
				.getLayoutParams();
		// The view fills the whole display; the calendar's visible size comes from the margins set
		// in SizeChangedObserver.
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		params.height = getWindowManager().getDefaultDisplay().getHeight();
		mCurlView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mCurlView = null;
		System.gc();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mCurlView != null)
		{
			mCurlView.onPause();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mCurlView != null)
		{
			mCurlView.onResume();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return mCurlView.getCurrentIndex();
	}

	private class SizeChangedObserver implements CalendarView.SizeChangedObserver
	{
		@Override
		public void onSizeChanged(int w, int h)
		{
			// Turns the pixel padding into a fraction of screen height, e.g. 422/1920 ≈ 0.22 top
			// and bottom, while 0.15 on each side leaves the 70% width assumed in onCreate.
			float fp = (((float) padding) / (float) getWindowManager()
					.getDefaultDisplay().getHeight());
			mCurlView.setViewMode(CalendarView.SHOW_TWO_PAGES);
			mCurlView.setMargins(0.15f, fp, 0.15f, fp);
		}
	}

	public void onBackClick(View v)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// Back leaves directly for an existing work. Otherwise a successful order status clears
		// the photo activity and finishes, and anything else shows the save or reselect dialog.
		if (workview)
		{
			super.onBackPressed();
		}
		else if (!TextUtils.isEmpty(works.goods_id))
		{
			super.onBackPressed();
		}
		else
		{
			OrderStatus status = new OrderStatus();
			if (status.orderSucess())
			{
				MyApplication.getInstance().removePhotoActivity();
				finish();
			}
			else
			{
				final PhotoBackLandDialog dialog = new PhotoBackLandDialog(this);
				dialog.setOnPhotoBackClickListener(new PhotoBackLandDialog.OnPhotoBackDialogClickListener()
				{

					@Override
					public void onSaveWrokClick()
					{
						// Saving needs a user id. After an earlier upload it goes straight to the
						// works list; otherwise it uploads with saveWork true so that success
						// lands on the works list.
						if (!isLogin())
						{
							showLoginDialog();
						}
						else
						{
							if (uploadSucess)
							{
								Intent intent = new Intent(
										CalendarActivity.this,
										JfrMainActivity.class);
								intent.putExtra("showview", "work");
								startActivity(intent);
								finish();
							}
							else
							{
								showProgressDialog();
								saveWork = true;
								WorkUploader mWorkUploader = new WorkUploader();
								mWorkUploader.setWorkUploadListener(CalendarActivity.this);
								mWorkUploader.uploadWorks(works);
								dialog.dismiss();
								MyApplication.getInstance().removePhotoActivity();
							}
						}
					}

					@Override
					public void onReSelectPhotoClick()
					{
						dialog.dismiss();
						// The work goes back to PhotoActivity so the user can pick photos again.
						Intent intent = new Intent(CalendarActivity.this,
								PhotoActivity.class);
						intent.putExtra("work", works);
						startActivity(intent);
						finish();
					}
				});
				dialog.show();
			}
		}
	}

	public void onOrderClick(View v)
	{
		// Ordering needs a user id as well. It goes straight to order submission if this activity
		// already uploaded, or if the work has a goods_id and an uploaded status.
		if (!isLogin())
		{
			showLoginDialog();
		}
		else
		{
			if (uploadSucess)
			{
				Intent intent = new Intent(CalendarActivity.this,
						SumbitOrderActivity.class);
				intent.putExtra("work", new Works[] { works });
				startActivity(intent);
			}
			else
			{
				WorkUploader mWorkUploader = new WorkUploader();
				mWorkUploader.setWorkUploadListener(CalendarActivity.this);
				if (!TextUtils.isEmpty(works.goods_id)
						&& works.pic_status == Works.PIC_UPLOAD_SUCESS)
				{
					Intent intent = new Intent(CalendarActivity.this,
							SumbitOrderActivity.class);
					intent.putExtra("work", new Works[] { works });
					startActivity(intent);
				}
				else
				{
					// A new work is stamped with the current time before upload; onUploadSucess
					// then opens the order screen because saveWork is still false.
					works.addTime = AppTools.getCurretnTime();
					showProgressDialog();
					mWorkUploader.uploadWorks(works);
					MyApplication.getInstance().removePhotoActivity();
				}
			}
		}
	}

	@Override
	public void onReceiveUploadMsg(String msg)
	{
		showProgressDialogMsg(msg);
	}

	@Override
	public void onUploadSucess()
	{
		works.pic_status = Works.PIC_UPLOAD_SUCESS;
		uploadSucess = true;
		hideProgressDialog();
		// Navigation is posted to the handler created with the activity on the main thread, so it
		// runs there whatever thread delivers the callback.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (saveWork)
				{
					Intent intent = new Intent(CalendarActivity.this,
							JfrMainActivity.class);
					intent.putExtra("showview", "work");
					startActivity(intent);
					finish();
				}
				else
				{
					Intent intent = new Intent(CalendarActivity.this,
							SumbitOrderActivity.class);
					intent.putExtra("work", new Works[] { works });
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onUploadFailed()
	{
		// Resetting status and goods_id makes the next save or order tap upload again instead of
		// skipping to order submission.
		works.pic_status = Works.PIC_UNUPLOAD;
		works.goods_id = "";
		saveWork = false;
		hideProgressDialog();
		AppToastUtils.showToast(getString(R.string.notice_img_upload_failed));
	}

	/**
	 * 显示登录界面
	 */
	private void showLoginDialog()
	{
		LoginNoticeDialog dialog = new LoginNoticeDialog(this, this);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result from any request carries the user id; storing it on works makes
		// isLogin pass.
		if (resultCode == Activity.RESULT_OK)
		{
			works.userid = data.getStringExtra("userid");
		}
	}

	private boolean isLogin()
	{
		return !TextUtils.isEmpty(works.userid);
	}

	private class PageProvider implements CalendarView.PageProvider
	{
		/**
		 * Kept by the provider but unused in drawing; page images come from CalendarBitmapFactory.
		 */
		private String[] filepaths;

		public PageProvider(String[] filepaths)
		{
			this.filepaths = filepaths;
		}

		public int getPageCount()
		{
			return PAGES;
		}

		private Bitmap loadBitmap(int width, int height, int pagePostionPairIndex)
		{
			// BitmapCreateFactory is reset to the requested size before every page image is
			// fetched.
			BitmapCreateFactory.ini(width, height);
			Bitmap b = CalendarBitmapFactory.getBitmap(width, height,
					pagePostionPairIndex);
			return b;
		}

		public void updatePage(CurlPage page, int width, int height, int index)
		{
			Bitmap front;
			Bitmap back;
			// Page index i shows sides 2i and 2i+1, e.g. index 3 shows sides 6 and 7; from index
			// 13 on, both sides fall at or past 26 and are painted black.
			if (index * 2 < 26)
			{
				front = loadBitmap(width, height, index * 2);
				page.setTexture(front, CurlPage.SIDE_FRONT);
			}
			else
			{

				page.setColor(Color.rgb(0, 0, 0), CurlPage.SIDE_FRONT);
			}
			if (index * 2 + 1 < 26)
			{
				back = loadBitmap(width, height, index * 2 + 1);
				page.setTexture(back, CurlPage.SIDE_BACK);
			}
			else
			{
				page.setColor(Color.rgb(0, 0, 0), CurlPage.SIDE_BACK);
			}

		}

		/**
		 * Draws ic_calendartop scaled uniformly to 80% of the page height, centred vertically at
		 * the left edge, over a white strip half the scaled width. Example: 800 px page and 200 px
		 * image give scale 3.2, 640 px drawn height and y = 80.
		 */
		public void updateCirclePage(CurlPage page, int width, int height,
				int index)
		{
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeResource(MyApplication
					.getInstance().getResources(),
					R.drawable.ic_calendartop, options).copy(
					Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(b);
			Matrix matrix = new Matrix();

			float sy = (float) b.getHeight() / (float) bitmap.getHeight();
			sy = (float) (sy * 0.8);
			matrix.setScale(sy, sy);

			int x = 0;
			int y = (int) ((b.getHeight() - bitmap.getHeight() * sy) / 2);

			matrix.postTranslate(x, y);
			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = (int) (bitmap.getWidth() * sy / 2);
			rect.bottom = canvas.getHeight();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRect(rect, paint);

			canvas.drawBitmap(bitmap, matrix, paint);

			page.setTexture(b, CurlPage.SIDE_BOTH);
			// Only the decoded copy is recycled; b now belongs to the page texture.
			bitmap.recycle();
		}

		@Override
		public void updateDesktopPage(CurlPage page, int width, int height,
				int index)
		{
			// Unlike updateCirclePage, the desktop image is stretched separately in x and y to
			// fill the whole page, in RGB_565.
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeResource(MyApplication
					.getInstance().getResources(),
					R.drawable.ic_calendar_desktop, options).copy(
					Bitmap.Config.RGB_565, true);
			Canvas canvas = new Canvas(b);
			Matrix matrix = new Matrix();

			float sy = (float) b.getHeight() / (float) bitmap.getHeight();
			float sx = (float) b.getWidth() / (float) bitmap.getWidth();
			matrix.setScale(sx, sy);

			Paint paint = new Paint();

			canvas.drawBitmap(bitmap, matrix, paint);

			page.setTexture(b, CurlPage.SIDE_BOTH);
			bitmap.recycle();

		}
	}
}
