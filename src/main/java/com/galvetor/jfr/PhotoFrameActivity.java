/*
 * Previews the Works item from the "work" extra inside one of three frame layouts, chosen by its
 * productStyle, then runs the upload-and-order flow. onOrderClick and the back dialog's save
 * choice start a WorkUploader with this activity as listener. onUploadSucess and onUploadFailed
 * then pick the next screen from the shared uploadSucess and saveWork flags. Login falls back to
 * the stored account's user id when the item has none. The preview bitmap decoded in onCreate is
 * recycled in onDestroy.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvetor.AlertDialog.LoginNoticeDialog;
import com.galvetor.AlertDialog.PhotoBackDialog;
import com.galvetor.Order.OrderStatus;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.AppTools;
import com.galvetor.utils.FileUtils;
import com.galvetor.work.WorkUploader;
import com.galvetor.work.Works;

public class PhotoFrameActivity extends YYActivity implements WorkUploader.WorkUploadListener{
	private RelativeLayout mLayout;
	private Works works;
	private ImageView imv_photo;
	private Bitmap mBitmap;
	private Handler mHandler = new Handler();
	private boolean saveWork = false;
	private boolean workview = false;
	
	private boolean uploadSucess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoframe);
		works = getIntent().getParcelableExtra("work");

		workview = !TextUtils.isEmpty(works.goods_id);
		findViewById(R.id.btn_order).setVisibility(workview ? View.GONE : View.VISIBLE);
		// Frame width is 80% of the display width. Style1 is square, style2 is wider than tall at
		// 381/481 of that width, and any other style, including an empty one, is taller than wide
		// at 481/381. With integer division, a 1080-pixel display gives width 864 and heights 864,
		// 684 and 1090.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		// All three frames are hidden first so that only the branch below shows one.
		findViewById(R.id.view_photo_frame_style1).setVisibility(View.GONE);
		findViewById(R.id.view_photo_frame_style2).setVisibility(View.GONE);
		findViewById(R.id.view_photo_frame_style3).setVisibility(View.GONE);
		LinearLayout.LayoutParams params;
		if(!TextUtils.isEmpty(works.productStyle)&&works.productStyle.equals(getString(R.string.photo_frame_style1))){
			mLayout = (RelativeLayout) findViewById(R.id.view_photo_frame_style1);
			mLayout.setVisibility(View.VISIBLE);
			imv_photo =  (ImageView) findViewById(R.id.imv_photo_frame_style1);
			// The cast requires the frame's parent to be a LinearLayout.
			params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
			params.width = (int) (width * 0.8);
			params.height = params.width;
		}else if(!TextUtils.isEmpty(works.productStyle)&&works.productStyle.equals(getString(R.string.photo_frame_style2))){
			mLayout = (RelativeLayout) findViewById(R.id.view_photo_frame_style2);
			mLayout.setVisibility(View.VISIBLE);
			imv_photo = (ImageView) findViewById(R.id.imv_photo_frame_style2);
			params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
			params.width = (int) (width * 0.8);
			params.height = params.width * 381/481;
		}else{
			mLayout = (RelativeLayout) findViewById(R.id.view_photo_frame_style3);
			mLayout.setVisibility(View.VISIBLE);
			imv_photo = (ImageView) findViewById(R.id.imv_photo_frame_style3);
			params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
			params.width = (int) (width * 0.8);
			params.height = params.width * 481/381;
		}
		mLayout.setLayoutParams(params);
		// The preview always loads the album picture stored under "1"; if decoding fails
		// decodeFile returns null and the image view stays empty.
		mBitmap = BitmapFactory.decodeFile(FileUtils.getAlbumPicPath("1"));
		
		imv_photo.setImageBitmap(mBitmap);
	}
	
	public void onBackViewClick(View view){
		onBackClick(view);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A bitmap exists only if decoding succeeded.
		if(mBitmap!=null){
			mBitmap.recycle();
		}
	}
	
	/**
	 * Routing matches the album screen, except that the upload path also copies the stored
	 * account's user id onto the item before uploading.
	 */
	public void onOrderClick(View view){
		
		if(!isLogin()){
			showLoginDialog();
		}else{

			if(uploadSucess){
				Intent intent = new Intent(PhotoFrameActivity.this, SumbitOrderActivity.class);
				Works[] temp = {works};
				intent.putExtra("work", temp);
				startActivity(intent);
			}else{
				WorkUploader mWorkUploader = new WorkUploader();
				mWorkUploader.setWorkUploadListener(this);
				if (!TextUtils.isEmpty(works.goods_id)&&works.pic_status==2) {
					Intent intent = new Intent(this, SumbitOrderActivity.class);
					Works[] temp = {works};
					intent.putExtra("work", temp);
					startActivity(intent);
				}else{
					UserAccount account = new UserAccount();
					works.addTime = AppTools.getCurretnTime();
					works.userid = account.getUserId();
					
					showProgressDialog();
					mWorkUploader.uploadWorks(works);
					MyApplication.getInstance().removePhotoActivity();
				}
			}

		}
	
	}
	
	public void onBackClick(View view){
		onBackPressed();
	}
	
	/**
	 * Same order as the album screen: an item with a goods_id pops, a finished order removes the
	 * photo activity and finishes, and otherwise the save or reselect dialog is shown.
	 */
	@Override
    public void onBackPressed() {
		if(workview){
			super.onBackPressed();
			return;
		}
		if(!TextUtils.isEmpty(works.goods_id)){
			super.onBackPressed();
			return;
		}

        OrderStatus status = new OrderStatus();
        if(status.orderSucess()){
            MyApplication.getInstance().removePhotoActivity();
            finish();
            return;
        }
		final PhotoBackDialog dialog = new PhotoBackDialog(this);
        dialog.setOnPhotoBackClickListener(new PhotoBackDialog.OnPhotoBackDialogClickListener() {
            
            // The save choice is guarded by login. After a successful upload it opens the main
            // work view directly; otherwise it sets saveWork so that the upload's success callback
            // does the same.
            @Override
            public void onSaveWrokClick() {
            	if(!isLogin()){
            		showLoginDialog();
            		return;
            	}
            	
            	if(uploadSucess){
					Intent intent = new Intent(PhotoFrameActivity.this, JfrMainActivity.class);
					intent.putExtra("showview", "work");
					startActivity(intent);
					finish();
				}else{
					showProgressDialog();
					saveWork = true;
					WorkUploader mWorkUploader = new WorkUploader();
					mWorkUploader.setWorkUploadListener(PhotoFrameActivity.this);
					mWorkUploader.uploadWorks(works);
					dialog.dismiss();
					MyApplication.getInstance().removePhotoActivity();
				}
            }
            
            @Override
            public void onReSelectPhotoClick() {
            	dialog.dismiss();
                Intent intent = new Intent(PhotoFrameActivity.this, PhotoActivity.class);
    			intent.putExtra("work", works);
    			startActivity(intent);
    			finish();
            }
        });
        dialog.show();
    }

	@Override
	public void onReceiveUploadMsg(String msg) {
		showProgressDialogMsg(msg);
	}

	@Override
	public void onUploadSucess() {
		// The dismiss runs before the posted navigation. With saveWork the main screen opens and
		// this activity finishes; otherwise the order screen opens over this one.
		uploadSucess = true;
		hideProgressDialog();
		mHandler.post(new Runnable() {
			public void run() {
				if(saveWork){
					Intent intent = new Intent(PhotoFrameActivity.this, JfrMainActivity.class);
					intent.putExtra("showview", "work");
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(PhotoFrameActivity.this, SumbitOrderActivity.class);
					Works[] temp = {works};
					intent.putExtra("work", temp);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onUploadFailed() {
		// Resetting goods_id and saveWork puts the item back into the upload path for the next
		// order or save tap.
		hideProgressDialog();
		works.goods_id = "";
		saveWork = false;
		AppToastUtils.showToast(getString(R.string.notice_img_upload_failed));
	}
	
	private void showLoginDialog(){
		LoginNoticeDialog dialog = new LoginNoticeDialog(this, this);
		dialog.show();
	}
	
	/**
	 * An OK result carries the user id under "userid"; the request code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			works.userid=data.getStringExtra("userid");
		}
	}
	/**
	 * An empty userid is first filled from UserAccount, so this check can change the item. It
	 * returns true only when the resulting id is non-empty.
	 */
	private boolean isLogin(){
		if(TextUtils.isEmpty(works.userid)){
			UserAccount userAccount = new UserAccount();
			works.userid = userAccount.getUserId();
		}
		return !TextUtils.isEmpty(works.userid);
	}
}
