/*
 * A list row that slides its content sideways to reveal a delete button and, on a short tap,
 * downloads a work's images and opens a viewer activity. onTouch handles up and cancel itself and
 * passes every other event to a GestureDetector, whose onScroll shifts the content's rightMargin
 * and scroll offset. The handler mHander then animates the row step by step to 0 or to the delete
 * button's width. The flags onReset, enable and scrolled are shared between these callbacks. A tap
 * runs downloadGoods, which fills wk once all images arrive and hands it to ImageViewProcess,
 * whose listener posts the activity launch.
 */
package com.galvetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvetor.AlertDialog.LProgressDialog;
import com.galvetor.Image.ImageDownloader;
import com.galvetor.Image.ImageViewProcess;
import com.galvetor.jfr.CalendarActivity;
import com.galvetor.jfr.PhotoAlbumActivity;
import com.galvetor.jfr.PhotoFrameActivity;
import com.galvetor.jfr.R;
import com.galvetor.json.GoodsListJson;
import com.galvetor.utils.FileUtils;
import com.galvetor.work.WorkType;
import com.galvetor.work.Works;

public class WorkItemView extends RelativeLayout implements GestureDetector.OnGestureListener,View.OnTouchListener,View.OnClickListener{

	private GestureDetector mDetector = new GestureDetector(this);
	private View mMoveableView;
	private View btn_delete;
	private View checkBox;
	/**
	 * Static, so a drag in one row clears it for every row; it is set back to true only when some
	 * row's margin is clamped at 0.
	 */
	private static boolean enable = true;
	private final int MSG_UPDATEVIEW = 1;
	/**
	 * While true, handler messages step the row back toward closed and onScroll ignores drags;
	 * onDown sets it and the handler clears it once the margin reaches 0.
	 */
	private boolean onReset = true;
	private Handler mHandler = new Handler();
	private MoveableViewListener mListener;
	private LProgressDialog mMrogressDialog;
	private Works wk = new Works();
	private GoodsListJson.GoodItem goods;
	private ListView mListView;
	/**
	 * Time of the last ACTION_DOWN; together with scrolled it decides in onTouch whether a release
	 * counts as a tap.
	 */
	private long pressUtc = 0;
	private boolean scrolled = false;	
	
	// Steps the sliding row toward closed (on reset) or snaps it fully open/closed
	Handler mHander = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
		
			Log.d("View", "dispatchMessage");
			LayoutParams params = (LayoutParams) mMoveableView.getLayoutParams();
			// The reset branch moves 10 px per message and requeues itself, e.g. margin 35 goes
			// 25, 15, 5, -5, and the next message clamps it to 0 and ends the reset.
			if(onReset){
				if(params.rightMargin<=0){
					enable = true;
					params.rightMargin = 0;
					mMoveableView.setLayoutParams(params);	
					mMoveableView.scrollTo(params.rightMargin, 0);
					onReset = false;
				}else{
					params.rightMargin = params.rightMargin - 10;
					mMoveableView.setLayoutParams(params);	
					mMoveableView.scrollTo(params.rightMargin, 0);
					mHander.sendEmptyMessage(MSG_UPDATEVIEW);
				}			
			}
			else{
				
				if(params.rightMargin>=btn_delete.getWidth()){
					params.rightMargin = btn_delete.getWidth();		
					mMoveableView.setLayoutParams(params);
					mMoveableView.scrollTo(params.rightMargin, 0);
					
				}else if(params.rightMargin<=0){
					enable = true;
					params.rightMargin = 0;
					mMoveableView.setLayoutParams(params);
					mMoveableView.scrollTo(params.rightMargin, 0);
					
				}
				else{
					// The snap branch moves 5 px per message toward the nearer end, e.g. width 120
					// and margin 70 (at least 60) grows 75, 80, … until it is clamped to 120.
					if(params.rightMargin>=btn_delete.getWidth()/2){
						params.rightMargin = params.rightMargin + 5;
						mHander.sendEmptyMessage(MSG_UPDATEVIEW);
					}else{
						params.rightMargin = params.rightMargin - 5;
						mHander.sendEmptyMessage(MSG_UPDATEVIEW);
					}					
					mMoveableView.setLayoutParams(params);
					mMoveableView.scrollTo(params.rightMargin, 0);
	
				}
			}			
	
		}		
	};
	
	public void setListView(ListView lsv){
		mListView = lsv;


	}
	
	public void setGoodsItem(GoodsListJson.GoodItem item){
		goods = item;
	}
	
	public WorkItemView(Context context) {
		super(context);

		iniView(context);
	}

	public WorkItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		iniView(context);
	}

	private void iniView(Context context){

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.adapter_mywork, null);
		this.addView(v);
		// The listener sits on the inflated child, so touches on the row content reach onTouch.
		v.setOnTouchListener(this);
		mMoveableView = findViewById(R.id.view_workinfo);
		btn_delete = findViewById(R.id.btn_delete);
		checkBox = findViewById(R.id.checkbox);
	}

	@Override
	public boolean onDown(MotionEvent e) {
	
		// Every press first queues a close animation, so an open row shuts before it can be
		// dragged again; the listener is skipped when e is null, as in reset().
		onReset = true;
		mHander.sendEmptyMessage(MSG_UPDATEVIEW);
		if(e!=null && mListener != null){
			mListener.onReset();
		}
		// Returns false while a drag has cleared the shared enable flag.
		if(!enable){
			return false;
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("onSingleTapUp", "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d("onScroll", ""+distanceX);
		scrolled = true;
		enable = false;
		// A positive distanceX means the finger moved left, so the margin widens, clamped to [0,
		// delete width]; e.g. width 120, margin 100, distanceX 30 gives 130, clamped to 120.
		if(!onReset){
			mHander.removeMessages(MSG_UPDATEVIEW);
			LayoutParams params = (LayoutParams) mMoveableView.getLayoutParams();
			params.rightMargin = params.rightMargin + (int)distanceX;
			if(params.rightMargin>=btn_delete.getWidth()){
				params.rightMargin = btn_delete.getWidth();		
			}else if(params.rightMargin<0){
				params.rightMargin = 0;		
				enable = true;
			}
			// The delete button is stretched to the content's height so it fills the revealed
			// strip.
			if(btn_delete.getHeight()!=mMoveableView.getHeight()){
				RelativeLayout.LayoutParams deleteParams = (LayoutParams) btn_delete.getLayoutParams();
				deleteParams.height = mMoveableView.getHeight();
				
				btn_delete.setLayoutParams(deleteParams);
			}
			mMoveableView.setLayoutParams(params);
			mMoveableView.scrollTo(params.rightMargin, 0);
			// Disabling the list keeps it from taking the gesture while the row is being dragged.
			if (mListView != null)			
				mListView.setEnabled(false);
		}
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d("onFling", ""+velocityX);

		// Queues a step so a fling snaps the row from where the drag left it.
		mHander.sendEmptyMessage(MSG_UPDATEVIEW);

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("onTouch", ""+event.getAction());
		boolean consume= true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scrolled = false;
			pressUtc = System.currentTimeMillis();
		}
		// The list is disabled on every event of the gesture and enabled again only on up or
		// cancel.
		if(mListView!=null){
			mListView.setEnabled(false);
		}
		// Up and cancel never reach the detector; they are always consumed here and end with a
		// queued snap step.
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			// A short press without scrolling counts as a click
			if (event.getAction() == MotionEvent.ACTION_UP
					&& !scrolled
					&& (System.currentTimeMillis() - pressUtc < 1000)) {
				// For example, a release 400 ms after the down with no onScroll in between opens
				// the work; 1000 ms or more does not.
				pressUtc = System.currentTimeMillis();
				onClick(null);
			} 
			if(mListView!=null){
				mListView.setEnabled(true);
			}
			Log.d("View", "MotionEvent.ACTION_UP"); 
			mHander.sendEmptyMessage(MSG_UPDATEVIEW);
		}else{
			consume = mDetector.onTouchEvent(event);
		}
		return consume;
	}
	
	/**
	 * Passing null closes the row without notifying the reset listener.
	 */
	public void reset(){
		onDown(null);
	}
	
	public void setOnResetListener(MoveableViewListener l){
		mListener = l;
	}
	
	public interface MoveableViewListener{
		void onReset();
	}
	
	/**
	 * Posted to the main-thread handler, so it can be called from download callbacks; the dialog
	 * is created once, reused, and only its message changes.
	 */
	private void showProgressDialog(final String msg){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mMrogressDialog == null){
					mMrogressDialog = new LProgressDialog(getContext());
					mMrogressDialog.setCancelable(false);
				}	
								
				if (!mMrogressDialog.isShowing()){
					mMrogressDialog.show();
				}
				mMrogressDialog.setMessage(msg);
			}
		});

	}
	
	private void hideProgressDialog(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mMrogressDialog!=null){
					mMrogressDialog.cancel();
				}				
			}
		});
	}



	private void downloadGoods(){
		// The image list must have exactly reqPics entries, otherwise a toast is shown and nothing
		// is downloaded.
		if(goods.imgList==null || goods.imgList.length!=goods.reqPics){
			Toast.makeText(getContext(), "作品图片错误", Toast.LENGTH_SHORT).show();
			return;
		}
			
					
		showProgressDialog("");
		ImageDownloader mDownloader = new ImageDownloader(new ImageDownloader.DownloaderListener() {
			

			@Override
			public void onDownloadSucess(int picCount) {
				
				showProgressDialog("正在加载图片:"+picCount+"/"+goods.imgList.length);
				
				// Runs once the callback count equals the number of picture URLs; each file path
				// is built from the goods id and the image index.
				if(picCount==goods.getPicUrls().length){
					wk.productname = goods.img_type;
					wk.workname = goods.name;
					wk.price = goods.goods_price; 
					wk.goods_id = goods.id;
					wk. filepaths = new String[goods.imgList.length];
					for(int i = 0; i < wk.filepaths.length; i++){
						wk.filepaths[i]= FileUtils.getWorkPicPath(goods.id, ""+i);
					}
					ImageViewProcess img = new ImageViewProcess();
					img.processImage(wk, listener);
				}
			}
			
			@Override
			public void onDownloadFailed() {
				hideProgressDialog();
			}
		});
		
		mDownloader.downloadImage(goods);

	}
	
	@Override
	public void onClick(View v) {
		downloadGoods();
		
	}
	
	/**
	 * Both outcomes hide the dialog; success posts the viewer launch and failure posts an error
	 * toast.
	 */
	private ImageViewProcess.ProcessListener listener = new ImageViewProcess.ProcessListener() {
		
		@Override
		public void onProcessOver() {
			hideProgressDialog();	
			showWorkPics();
		}

		@Override
		public void onProcessFailed() {
			hideProgressDialog();
			showError();
		}
	};
	
	private void showError(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {

				Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	private void showWorkPics(){
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				hideProgressDialog();

				Intent i = null;
				WorkType mWorkType = new WorkType();
				// The raw product name or its WorkType mapping chooses the album or photo frame
				// viewer; anything else opens the calendar.
				if(wk.productname.equals(Works.style_album)||mWorkType.getWorkType(wk.productname).equals(Works.style_album)){
					i = new Intent(getContext(), PhotoAlbumActivity.class);
				}
				else if(wk.productname.equals(Works.style_photoframe)||mWorkType.getWorkType(wk.productname).equals(Works.style_photoframe)){
					i = new Intent(getContext(), PhotoFrameActivity.class);
				}else {
					i = new Intent(getContext(), CalendarActivity.class);
				}
				
				i.putExtra("work", wk);
				getContext().startActivity(i);
				
			}
		});

	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * True only when the row is fully open, i.e. the margin equals the delete button's width.
	 */
	public boolean enableDelete(){
		LayoutParams params = (LayoutParams) mMoveableView.getLayoutParams();
		return params.rightMargin == btn_delete.getWidth();
	}	

}
