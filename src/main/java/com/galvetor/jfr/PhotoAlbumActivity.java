/*
 * Shows a two-page album pager for the Works item passed in the "work" extra and drives the step
 * from that item to an order or a saved work. onOrderClick and the back dialog's save choice both
 * hand the item to a WorkUploader with this activity as listener. The upload callbacks then update
 * the progress dialog, set uploadSucess and, depending on saveWork, open either the order screen
 * or the main screen's work view. The click handlers and the callbacks share the uploadSucess and
 * saveWork flags, and all dialog changes are posted through mHandler.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galvetor.AlertDialog.LProgressDialog;
import com.galvetor.AlertDialog.LoginNoticeDialog;
import com.galvetor.AlertDialog.PhotoBackDialog;
import com.galvetor.Order.OrderStatus;
import com.galvetor.photoalbum.AlbumFragment;
import com.galvetor.photoalbum.AlbumHomeFragment;
import com.galvetor.photoalbum.AlbumViewPager;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.AppTools;
import com.galvetor.work.WorkUploader;
import com.galvetor.work.Works;

import java.util.ArrayList;

public class PhotoAlbumActivity extends FragmentActivity implements WorkUploader.WorkUploadListener{
	private ViewPagerAdapter mAdapter;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private AlbumHomeFragment mAlbumHomeFragment;
	private AlbumFragment mAlbumFramgnet;
	private Works works;
	private AlbumViewPager mViewPager;
	/**
	 * Set only when the upload starts from the back dialog's save choice; it makes onUploadSucess
	 * go to the main screen instead of the order screen, and onUploadFailed clears it.
	 */
	private boolean saveWork = false;
	Handler mHandler = new Handler();
	private LProgressDialog mProgressDialog;
	/**
	 * True when the incoming item already carries a goods_id; it hides the order button and lets
	 * back leave without the save dialog.
	 */
	private boolean workview = false;
	
	/**
	 * Becomes true once WorkUploader reports success and is not reset here, so later order or save
	 * taps reuse the uploaded item without uploading again.
	 */
	private boolean uploadSucess = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_photo);
		works = getIntent().getParcelableExtra("work");
		
		workview = !TextUtils.isEmpty(works.goods_id);
		findViewById(R.id.btn_order).setVisibility(workview ? View.GONE : View.VISIBLE);

		findViewById(R.id.imv_album_top_left_bg).setVisibility(View.GONE);
		findViewById(R.id.imv_album_top_left).setVisibility(View.GONE);
		
		canelProgressDialog();
		mAlbumFramgnet = new AlbumFragment();
		mAlbumHomeFragment = new AlbumHomeFragment();
		// The album page gets the home page before both are listed; list order is pager order, so
		// home is position 0 and album is position 1.
		mAlbumFramgnet.setHomeFragment(mAlbumHomeFragment);
		mFragmentList.add(mAlbumHomeFragment);
		mFragmentList.add(mAlbumFramgnet);
		mAdapter = new ViewPagerAdapter(this.getSupportFragmentManager());
		mViewPager = (AlbumViewPager) findViewById(R.id.viewpager_photoalbum);
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("onConfigurationChanged", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Once logged in there are three paths: an earlier successful upload goes straight to the
	 * order screen; an item with a goods_id and pic_status 2 also goes straight there; anything
	 * else is stamped with the current time and uploaded, and onUploadSucess opens the order
	 * screen later.
	 */
	public void onOrderClick(View view){
		if(!isLogin()){
			showLoginDialog();
		}else{
			
			if(uploadSucess){
				Intent intent = new Intent(this, SumbitOrderActivity.class);
				// The order screen receives the item wrapped in a one-element Works array under
				// "work", unlike the single item this activity receives.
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
					works.addTime = AppTools.getCurretnTime();
					
					showProgressDialog();
					mWorkUploader.uploadWorks(works);
					// Runs right after the upload is started, before any success or failure
					// callback arrives.
					MyApplication.getInstance().removePhotoActivity();
				}
			}
			
		}
	}
	
	/**
	 * The text is applied only if a dialog exists when the posted runnable runs; with no dialog it
	 * is dropped.
	 */
	public void showProgressDialogMsg(final String msg){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.setMessage(msg);
				}
				
			}
		});
	}
	
	/**
	 * Any existing dialog is dismissed before a new non-cancelable one replaces it, so
	 * mProgressDialog refers to at most one shown dialog.
	 */
	private void showProgressDialog(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				mProgressDialog = new LProgressDialog(PhotoAlbumActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
	}
	
	private void canelProgressDialog(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
			}
		});
	}
	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Drops the fragment references and posts a final dismiss of any progress dialog still
     * referenced.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		mAlbumFramgnet = null;
		mAlbumHomeFragment = null;
		System.gc();
		canelProgressDialog();
	}

	public void onBackClick(View view){
		onBackPressed();
	}

    /**
     * Back is checked in a fixed order: an item that has a goods_id simply pops; if OrderStatus
     * reports a finished order, the photo activity is removed and this screen finishes; otherwise
     * a dialog offers to save the work or to reselect photos.
     */
    @Override
    public void onBackPressed() {
        if(workview){
         super.onBackPressed();
		 return;
        }
		// workview was fixed in onCreate, but this reads goods_id as it is now, and onUploadFailed
		// resets it to empty.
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

            // Login is checked first. After a successful upload it goes straight to the main
            // screen with "showview" set to "work"; otherwise saveWork is set before uploading so
            // the success callback takes that same route.
            @Override
            public void onSaveWrokClick() {
            	if(!isLogin()){
            		showLoginDialog();
            		return;
            	}
            	if(uploadSucess){
					Intent intent = new Intent(PhotoAlbumActivity.this, JfrMainActivity.class);
					intent.putExtra("showview", "work");
					startActivity(intent);
					finish();
				}else{
					showProgressDialog();
					saveWork = true;
					WorkUploader mWorkUploader = new WorkUploader();
					mWorkUploader.setWorkUploadListener(PhotoAlbumActivity.this);
					mWorkUploader.uploadWorks(works);
					dialog.dismiss();
					MyApplication.getInstance().removePhotoActivity();
				}
            }

            @Override
            public void onReSelectPhotoClick() {
                dialog.dismiss();
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
                intent.putExtra("work", works);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

	/**
	 * Serves the fragments in mFragmentList by position; onCreate fills the list before the
	 * adapter is attached.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter{
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}
	/**
	 * 设置ViewPager是否可以滑动
	 * @param enable
	 */
	public void enableScroll(boolean enable){
		mViewPager.setEnableScroll(enable);
	}

	@Override
	public void onReceiveUploadMsg(String msg) {
			showProgressDialogMsg(msg);
	}

	/**
	 * The dismiss and the navigation are both posted to mHandler, in that order. With saveWork the
	 * main screen opens and this activity finishes; without it the order screen opens and this
	 * activity stays.
	 */
	@Override
	public void onUploadSucess() {
		uploadSucess = true;
		canelProgressDialog();
		mHandler.post(new Runnable() {
			public void run() {
				if(saveWork){
					Intent intent = new Intent(PhotoAlbumActivity.this, JfrMainActivity.class);
					intent.putExtra("showview", "work");
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(PhotoAlbumActivity.this, SumbitOrderActivity.class);
					Works[] temp = {works};
					intent.putExtra("work", temp);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Clearing goods_id and saveWork returns the item to the not-uploaded state, so a later order
	 * tap uploads again and back shows the save dialog, unless the item arrived with a goods_id.
	 */
	@Override
	public void onUploadFailed() {
		works.goods_id = "";
		saveWork = false;
		
		canelProgressDialog();
		AppToastUtils.showToast(getString(R.string.notice_img_upload_failed));
	}

	/**
	 * An OK result supplies the user id under "userid", which isLogin then accepts; the request
	 * code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			works.userid=data.getStringExtra("userid");
		}
	}
	private void showLoginDialog(){
		LoginNoticeDialog dialog = new LoginNoticeDialog(this, this);
		dialog.show();
	}
	/**
	 * Logged in here means only that the item carries a non-empty userid.
	 */
	private boolean isLogin(){
		return !TextUtils.isEmpty(works.userid);
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
	}

}
