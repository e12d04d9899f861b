/*
 * Lists the current user's image upload records from ImageUploadDB, showing the order name, a
 * thumbnail of the local file and a status text for each. An "action_upload_status_change"
 * broadcast makes the activity query the database again and swap the new cursor into the adapter.
 * The receiver is registered in onCreate and unregistered in onDestroy, where the current cursor
 * is also closed.
 */
package com.galvetor.jfr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvetor.Image.ImageUploadDB;
import com.galvetor.user.UserAccount;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UploadImageActivity extends Activity {

	UploadAdapter mAdapter;
	/**
	 * Owned by the activity; the receiver replaces it, and onDestroy closes whichever cursor is
	 * current at that time.
	 */
	Cursor mCursor;
	DisplayImageOptions mDisplayImageOptions;

	private ListView lsv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_uploadlist);
		mCursor = ImageUploadDB.getInstance().getRecord("userid=?", new UserAccount().getUserId());
		lsv = (ListView) this.findViewById(R.id.lsv_uploadlist);
		mAdapter = new UploadAdapter(this, mCursor);
		lsv.setAdapter(mAdapter);
		IntentFilter filter = new IntentFilter(
				"action_upload_status_change");
		// Must stay paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
		mCursor.close();
	}

	class ViewHolder {
		ImageView imv_pic;
		TextView tv_name;
		TextView tv_status;
	}

	class UploadAdapter extends CursorAdapter {

		public UploadAdapter(Context context, Cursor c) {
			// The true argument is CursorAdapter's autoRequery flag.
			super(context, c, true);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder was attached in newView, so recycled rows reuse their looked-up views.
			ViewHolder holder = (ViewHolder) view.getTag();
			dispView(cursor, holder);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(UploadImageActivity.this).inflate(
					R.layout.adapter_imvupload, null);
			ViewHolder holder = new ViewHolder();
			holder.imv_pic = (ImageView) view.findViewById(R.id.imv_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_order_name);
			holder.tv_status = (TextView) view
					.findViewById(R.id.tv_order_pic_uploadstatus);
			view.setTag(holder);
			// The row is filled right away here as well, not only in bindView.
			dispView(cursor, holder);
			return view;
		}

		private void dispView(Cursor cursor, ViewHolder holder) {
			cursor.getInt(cursor.getColumnIndex("userid"));
			cursor.getInt(cursor.getColumnIndex("orderid"));
			cursor.getInt(cursor.getColumnIndex("fileorder"));
			String path = cursor.getString(cursor.getColumnIndex("filepath"));
			String ordername = cursor.getString(cursor
					.getColumnIndex("ordername"));
			int uploadstatus = cursor.getInt(cursor
					.getColumnIndex("uploadstatus"));
			holder.tv_name.setText(ordername);
			ImageLoader.getInstance().displayImage("file:///" + path,
					holder.imv_pic, getSimpleOptions());
			// Status 0 shows success, 1 shows failure and 3 shows uploading; any other value sets
			// no text, so a recycled row keeps its previous status.
			switch (uploadstatus) {
			case 0:
				holder.tv_status.setText("成功");
				break;
			case 1:
				holder.tv_status.setText("失败");
				break;
			case 3:
				holder.tv_status.setText("上传中...");
				break;
			}
		}
	}

	/**
	 * Built once and cached in the field; disk caching is off, and RGB_565 stores each pixel in 2
	 * bytes.
	 */
	private DisplayImageOptions getSimpleOptions() {
		if (mDisplayImageOptions != null) {
			return mDisplayImageOptions;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_load_default)
				.showImageForEmptyUri(R.drawable.ic_load_default)
				.showImageOnFail(R.drawable.ic_load_default)
				.cacheInMemory(true).cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mDisplayImageOptions = options;

		return options;
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			// The old cursor is closed before the query runs again, and changeCursor hands the
			// fresh cursor to the adapter.
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = ImageUploadDB.getInstance().getRecord("userid=?", new UserAccount().getUserId());
			mAdapter.changeCursor(mCursor);
		};
	};
}
