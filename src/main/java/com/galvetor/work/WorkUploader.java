/*
 * Sends a Works to the server in two stages. If the work has no goods_id yet, it first requests
 * one through reqAddGoods and stores the reply. Then it hands the work to ImageUploader and turns
 * that uploader's per-image callbacks into progress text and a single final success or failure for
 * its own listener.
 */
package com.galvetor.work;

import android.text.TextUtils;
import android.util.Log;

import com.galvetor.Image.ImageUploader;
import com.galvetor.http.HttpClient;
import com.galvetor.jfr.MyApplication;
import com.galvetor.jfr.R;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.utils.AppTools;

import org.json.JSONObject;

public class WorkUploader implements ImageUploader.UploadFileListener{
    /**
     * Set by uploadWorks and read by the callbacks, so each instance tracks one upload at a time.
     */
    private Works works ;
	private ImageUploader uploader = new ImageUploader();
    
	/**
	 * Every notification checks this for null, so it must be set before uploadWorks for the caller
	 * to hear anything.
	 */
	private WorkUploadListener mUploadListener ;
	
	public void uploadWorks(Works works){
		 this.works=works;  
		onBuyWork();
    }
	/**
	 * Needs works to be set, so uploadWorks has to run first.
	 */
	public void onBuyWork() {
		
		if(TextUtils.isEmpty(works.goods_id)){
			UserAccount user = new UserAccount();
			
			HttpClient client = new HttpClient();
			// The current time is stored on the work and then sent with the request.
			works.addTime =  AppTools.getCurretnTime();
			
			client .reqAddGoods(user.getUserId(), works.workname,works.addTime, works.product_id
					, 	new HttpClient.HttpRequestListener() {
						
						@Override
						public void onReceiveHttpRequestResult(boolean sucess,
								String result) {
							if(sucess){
								try {
									JSONObject json= new JSONObject(result);
									// Only code "200" counts as success. A missing key throws, the
									// exception is caught, and control falls to the failure path
									// below.
									if(json .getString("code").equals("200")){
										json.getString("msg");
										
										String goods_id = json.getString("goods_id");
										works.goods_id = goods_id;

										uploadImage(works);
										return;
									}
								} catch (Exception e) {
									Log.d("upload error", e.toString());
								}
								
							}
							// Reached on a failed request, a code other than "200", or a parse
							// error.
							AppToastUtils.showToast(MyApplication.getInstance().getString(R.string.notice_sumbit_failed));
							Log.d("服务器反馈", "请求订单失败");
							if(mUploadListener!=null)
								mUploadListener.onUploadFailed();
						}
					});
			 
		}else{
			this.uploadImage(works);
		}
	}
	public void uploadImage(Works works){
		uploader.setUploadFileListener(this);
		uploader.uploadImage(works);
	}
	@Override
	public void onUploadSucess(int index, String imgs) {
		if(mUploadListener!=null)
			mUploadListener.onReceiveUploadMsg(
					MyApplication.getInstance().getString(R.string.notice_onupload)+index+"/"+works.filepaths.length);
		if(index>= works.filepaths.length ){
			
			if(mUploadListener!=null)
				mUploadListener.onUploadSucess();
		}
	}
	 
	
	@Override
	public void onUploadFailed() {
		 
		if(mUploadListener!=null)
			mUploadListener.onUploadFailed();
	}
	
	public static interface WorkUploadListener  {
		public void onReceiveUploadMsg(String msg);
        public void onUploadSucess();
        public void onUploadFailed();
	}
	public void setWorkUploadListener(WorkUploadListener lis){
		mUploadListener =lis;
	}
}
