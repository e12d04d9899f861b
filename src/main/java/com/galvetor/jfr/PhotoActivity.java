/*
 * Lets the user choose photos on the device for a Works product, then hands them to image
 * processing. onCreate reads the MediaStore newest first and keeps only files that still exist. It
 * marks those listed in work.filepaths as selected, then clears that field. The grid lists every
 * photo. The horizontal strip lists the selection in order; items there can be swapped by dragging
 * or removed with their delete button. A tap adds a photo only if its pixel size passes the work's
 * minimum and the product's count limit is not reached. Confirming stores the paths in
 * work.filepaths and runs ImageViewProcess on a worker thread. Its callbacks return through
 * mHandler and either open the product's editor or show an error.
 */
package com.galvetor.jfr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvetor.Image.ImageViewProcess;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.FileUtils;
import com.galvetor.work.Works;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fi.norvotra.curl.CurlActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends YYActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		HorizontalListView.OnExchangePostionListener, ImageViewProcess.ProcessListener {
	/**
	 * Projection for the MediaStore query; only the DATA column is read.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
	/**
	 * Every existing photo, in query order; mSelectPic holds the same objects, so changing select
	 * on one is seen in both lists.
	 */
	private ArrayList<UserImv> mFileList = new ArrayList<UserImv>();
	/**
	 * Selected photos in the user's chosen order, which is the order of the paths written to
	 * work.filepaths.
	 */
	private ArrayList<UserImv> mSelectPic = new ArrayList<UserImv>();
	private long lastChangeUtc = 0;
	private GridView mGridView;
	private HorizontalListView mGallery;
	private ImvAdapter mAdapter;
	private SelectImvAdapter mSelectAdapter;
	private DisplayImageOptions mDisplayImageOptions;
	private Works work;
	private Handler mHandler = new Handler();
	/**
	 * Placeholder minimums; getMinSize replaces both from the work before any tap is handled.
	 */
	private int MIN_WIDTH = 1000;
	private int MIN_HEIHT = 1000;
	/**
	 * Shared by every tap; onItemClick sets inJustDecodeBounds so decodeFile fills only outWidth
	 * and outHeight.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private TextView tv_count, tv_title;
	/**
	 * Timestamps start at 0, so the first notice of each kind always shows.
	 */
	private long lastNoticeSelectOverUtc = 0;
	private long lastNoticeReqPicUtc = 0;
	private long lastNoticePicError = 0;
	/**
	 * Product count limit; it stays 0 until updateTitle or onPicSelectOkClick fills it, and
	 * noticeSelectOver and noticeReqPics read it.
	 */
	int reqPic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photolist);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_title = (TextView) findViewById(R.id.tv_photolist_title);
		work = getIntent().getParcelableExtra("work");
		// Sorting by descending _id lists the most recently added images first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, "_id DESC ");
		FileUtils.clearCachFile();
		while (cursor.moveToNext()) {
			UserImv imv = new UserImv();
			imv.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			// 只显示仍然存在的文件
			File file = new File(imv.path);
			if (file.exists()) {
				// Preselects photos from an earlier choice; a path listed twice in filepaths adds
				// the same object to mSelectPic twice.
				if (work.filepaths != null) {
					for (int i = 0; i < work.filepaths.length; i++) {
						if (imv.path.equals(work.filepaths[i])) {
							mSelectPic.add(imv);
							imv.select = true;
						}
					}
				}
				mFileList.add(imv);
			}
		}
		getMinSize();
		cursor.close();
		mAdapter = new ImvAdapter();
		mSelectAdapter = new SelectImvAdapter();
		mGallery = (HorizontalListView) findViewById(R.id.gallery);
		mGallery.setAdapter(mSelectAdapter);
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		mGallery.setOnExchangePostionListener(this);
		// Runs while work.filepaths still holds the preselection, so its select-over notice is
		// suppressed; clearing filepaths afterwards lets later calls show it.
		updateTitle();
		ImageLoader.getInstance().clearMemoryCache();
		IntentFilter filter = new IntentFilter("action_finish_activity");
		registerReceiver(receiver, filter);
		work.filepaths = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().clearMemoryCache();
	}
	public void onBackViewClick(View v) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Closes this screen when "action_finish_activity" is broadcast; it is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private DisplayImageOptions getSimpleOptions() {
		if (mDisplayImageOptions != null) { return mDisplayImageOptions; }
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_load_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_load_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_load_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		return mDisplayImageOptions;
	}
	class ImvAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFileList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.adapter_photolist, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imv_icon);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserImv imv = mFileList.get(position);
			String path = imv.path;
			// The checkbox only mirrors the select flag; taps are handled by onItemClick on the
			// grid.
			holder.checkBox.setChecked(imv.select);
			holder.checkBox.setTag(position);
			ImageLoader.getInstance().displayImage("file://" + path, holder.imageView, getSimpleOptions());
			return convertView;
		}
	}
	class SelectImvAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSelectPic.size();
		}
		public ArrayList<UserImv> getData() {
			return mFileList;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.adapter_imv_selected, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imv_icon);
				holder.imv_delete = (ImageView) convertView.findViewById(R.id.imv_delete);
				holder.imv_delete.setOnClickListener(PhotoActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserImv imv = mSelectPic.get(position);
			String path = imv.path;
			// onClick reads this path back to find which selected photo to remove.
			holder.imv_delete.setTag(path);
			ImageLoader.getInstance().displayImage("file://" + path, holder.imageView, getSimpleOptions());

			// The strip item at the strip's current item index is drawn invisible. Visibility is
			// set in both branches because a recycled view keeps its old state.
			if (position == mGallery.getCurrentItem()) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	public void onSumbitClick(View v) {
		Intent intent = new Intent(this, CurlActivity.class);
		UserImv[] imvs = mSelectPic.toArray(new UserImv[mSelectPic.size()]);
		String[] paths = new String[imvs.length];
		for (int i = 0; i < imvs.length; i++) {
			paths[i] = imvs[i].path;
		}
		// An odd count is refused: 3 selected shows the toast, while 4 proceeds.
		if (paths.length % 2 == 1) {
			Toast.makeText(this, "请在选择一张", Toast.LENGTH_SHORT).show();
		} else {
			// The paths must be set before processPic starts, because the worker thread reads them
			// from work.
			work.filepaths = paths;
			processPic();
			intent.putExtra("work", work);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * The progress dialog is shown on the caller's thread. The work runs on a new thread, and the
	 * result arrives through onProcessOver or onProcessFailed.
	 */
	private void processPic() {
		showProgressDialog();
		new Thread() {

			public void run() {
				ImageLoader.getInstance().clearMemoryCache();
				ImageViewProcess processer = new ImageViewProcess();
				processer.processImage(work, PhotoActivity.this);
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserImv imv = mFileList.get(position);
		options.inJustDecodeBounds = true;
		// A tap on a selected photo removes the entry with the same path; that path needs no size
		// check or limit.
		if (imv.select) {
			for (int i = 0; i < mSelectPic.size(); i++) {
				if (mSelectPic.get(i).path.equals(imv.path)) {
					imv.select = !imv.select;
					mSelectPic.remove(i);
					break;
				}
			}
		} else {
			BitmapFactory.decodeFile(imv.path, options);
			// Album photos must exceed both minimums in either orientation. With a minimum width
			// of 1200 and height of 800, a 900x1300 image passes rotated (900>800, 1300>1200).
			// Other products need at least the minimum in the stated orientation, so an exact
			// 1000x1000 passes a 1000 minimum.
			if (work.productname.equals(Works.style_album)) {
				if ((options.outWidth > MIN_WIDTH && options.outHeight > MIN_HEIHT) || (options.outWidth > MIN_HEIHT && options.outHeight > MIN_WIDTH)) {

				} else {
					noticePicError();
					return;
				}
			} else {
				if (options.outWidth < MIN_WIDTH || options.outHeight < MIN_HEIHT) {
					noticePicError();
					return;
				}
			}
			// This local limit hides the field and uses the same product mapping as updateTitle. A
			// photo is added only while the count is below it: a photo frame takes one, and a
			// second tap shows the limit notice.
			int reqPic;
			if (work.productname.equals(Works.style_album)) {
				reqPic = 20;
			} else if (work.productname.equals(Works.style_photoframe)) {
				reqPic = 1;
			} else {
				reqPic = 13;
			}
			if (mSelectPic.size() < reqPic) {
				mSelectPic.add(imv);
				imv.select = !imv.select;
			} else {
				noticeSelectOver();
			}
		}
		// Rejected sizes returned above without a refresh; every other path redraws both lists and
		// the title.
		mAdapter.notifyDataSetChanged();
		mSelectAdapter.notifyDataSetChanged();
		updateTitle();
	}
	@Override
	public void onClick(View v) {
		String path = (String) v.getTag();
		for (int i = 0; i < mSelectPic.size(); i++) {
			if (mSelectPic.get(i).path.equals(path)) {
				mSelectPic.get(i).select = false;
				mSelectPic.remove(i);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
		mSelectAdapter.notifyDataSetChanged();
		updateTitle();
	}
	class ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
		ImageView imv_delete;
	}
	/**
	 * reqPic is worked out only on the first call, while it is still 0.
	 */
	private void updateTitle() {
		if (reqPic == 0) {
			if (work.productname.equals(Works.style_album)) {
				reqPic = 20;
			} else if (work.productname.equals(Works.style_photoframe)) {
				reqPic = 1;
			} else {
				reqPic = 13;
			}
		}
		if (mSelectPic.size() != 0) {
			tv_title.setText("已选" + mSelectPic.size() + "张/可选择" + reqPic + "张");
		} else {
			tv_title.setText("可选择" + reqPic + "张");
		}
		// Notifies when the selection reaches the limit exactly, but not while filepaths is set,
		// as during onCreate's preselection.
		if (mSelectPic.size() == reqPic && work.filepaths == null) {
			noticeSelectOver();
		}
	}
	class UserImv {
		public String path;
		public boolean select;
	}
	// 减少过多提示弹框
	private void noticeSelectOver() {
		// Shows at most one such toast every 3000 ms, however often it is called.
		if (System.currentTimeMillis() - lastNoticeSelectOverUtc > 3000) {
			Toast.makeText(this, "最多只能选择" + reqPic + "张照片", Toast.LENGTH_SHORT).show();
			lastNoticeSelectOverUtc = System.currentTimeMillis();
		}
	}
	// 减少过多提示弹框
	private void noticeReqPics() {
		if (System.currentTimeMillis() - lastNoticeReqPicUtc > 3000) {
			Toast.makeText(this, "您还需选择" + (reqPic - mSelectPic.size()), Toast.LENGTH_SHORT).show();
			lastNoticeReqPicUtc = System.currentTimeMillis();
		}
	}
	// 减少过多提示弹框
	private void noticePicError() {
		if (System.currentTimeMillis() - lastNoticePicError > 3000) {
			Toast.makeText(this, getString(R.string.notice_pic_size_error), Toast.LENGTH_SHORT).show();
			lastNoticePicError = System.currentTimeMillis();
		}
	}
	public void onPicSelectOkClick(View v) {
		if(work.productname.equals(Works.style_album)){
			reqPic=20;
		}else if(work.productname.equals(Works.style_photoframe)){
			reqPic=1;
		}else{
			reqPic=13;
		}
		// Requires at least the product's count; for example, an album needs 20 before processing
		// starts.
		if (mSelectPic.size() >= reqPic) {
			UserImv[] imvs = mSelectPic.toArray(new UserImv[mSelectPic.size()]);
			String[] paths = new String[imvs.length];
			for (int i = 0; i < imvs.length; i++) {
				paths[i] = imvs[i].path;
			}
			work.filepaths = paths;
			processPic();
		} else {
			noticeReqPics();
		}
	}
	@Override
	public void onExchangePostion(int start, int end) {
		UserImv startImv = mSelectPic.get(start);
		UserImv endImv = mSelectPic.get(end);
		mSelectPic.set(start, endImv);
		mSelectPic.set(end, startImv);
		mSelectAdapter.notifyDataSetChanged();
	}
	private void getMinSize() {
		// Minimums come from the work, so each product sets its own size check.
		MIN_HEIHT = work.getMinHeight();
		MIN_WIDTH = work.getMinWidth();
	}
	@Override
	public void onProcessOver() {
		// Called from the worker thread. mHandler was created with the activity on the main
		// thread, so the dialog and navigation run there.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				Intent intent;
				// The editor is chosen by product name, with calendar as the fallback for any
				// other name.
				if (work.productname.equals(Works.style_album)) {
					intent = new Intent(PhotoActivity.this, PhotoAlbumActivity.class);
				} else if (work.productname.equals(Works.style_photoframe)) {
					intent = new Intent(PhotoActivity.this, PhotoFrameActivity.class);
				} else {
					intent = new Intent(PhotoActivity.this, CalendarActivity.class);
				}
				intent.putExtra("work", work);
				startActivity(intent);
				finish();
			}
		});
	}
	@Override
	public void onProcessFailed() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				AppToastUtils.showToast(getString(R.string.notice_process_file_error));
			}
		});
	}
}
