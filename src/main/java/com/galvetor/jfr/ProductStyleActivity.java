/*
 * Lists the goods styles for the incoming "work" item's product in a grid and returns the style
 * the user taps to the caller. onCreate requests the list through HttpClient with this activity as
 * listener. The response is parsed with Gson into goodStyles, and a message to mhandler either
 * refreshes the grid or shows the reload view, whose button requests again. A tap copies that
 * style's fields into a GoodsStyle and finishes with RESULT_OK and the style under "style".
 */
package com.galvetor.jfr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.galvetor.http.HttpClient;
import com.galvetor.json.GoodsStyleListJson;
import com.galvetor.user.UserAccount;
import com.galvetor.work.GoodsStyle;
import com.galvetor.work.Works;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ProductStyleActivity extends Activity implements HttpClient.HttpRequestListener, AdapterView.OnItemClickListener{
	private GridView gridView;
	private ImageAdapter mAdapter;
	private EditText edt_workname, edt_workstyle;
	private Works work;
	/**
	 * Null until a successful response contains a list; the grid shows zero cells while it is
	 * null.
	 */
	private GoodsStyleListJson.GoodStyleJson[] goodStyles;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Message codes sent to mhandler by onReceiveHttpRequestResult.
	 */
	private final int LOAD_SUCESS = 1;
	private final int LOAD_FAILED = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productstyle);
		gridView = (GridView) findViewById(R.id.gridview_style);
		work = getIntent().getParcelableExtra("work");
		mAdapter = new ImageAdapter();
		gridView.setAdapter(mAdapter);
		
		gridView.setOnItemClickListener(this);
		reqProductStyle();
	}
	
	
	/**
	 * Only when both fields are non-empty are they written to the item and PhotoActivity started
	 * with it.
	 */
	public void onStartWorkClick(View view){
		String name = edt_workname.getText().toString();
		String style = edt_workstyle.getText().toString();
		if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(style)){
			work.workname = name;
			work.productname = style;
		
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("work", work);
			startActivity(intent);
		}
	}
	
	
	/**
	 * product_id is sent as text by appending it to an empty string.
	 */
	private void reqProductStyle(){
		UserAccount account = new UserAccount();
		HttpClient client = new HttpClient();
		client.reqGoodsType(account.getUserId(), work.product_id+"", this);
	}
	/**
	 * The reload view is hidden right after the new request is started; a failed response shows it
	 * again.
	 */
	public void onReloadClick(View v){
		reqProductStyle();
		findViewById(R.id.view_reload).setVisibility(View.GONE);
	}
	
	class ImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return goodStyles==null?0:goodStyles.length;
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
			ImageView imv;
			// Recycled cells keep their ImageView in the tag, so inflating and lookup happen only
			// for new cells.
			if(convertView==null){
				convertView = LayoutInflater.from(ProductStyleActivity.this).inflate(R.layout.adapter_imv, null);
				imv = (ImageView) convertView.findViewById(R.id.imv_pic);
				convertView.setTag(imv);
			}else{
				imv = (ImageView) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(goodStyles[position].getPicUrl(ProductStyleActivity.this), imv, getSimpleOptions());
			return convertView;
		}
		
	}


	@Override
	public void onReceiveHttpRequestResult(boolean sucess, String result) {
		if(sucess){
			Gson gson = new Gson();
			GoodsStyleListJson listjson = gson.fromJson(result, GoodsStyleListJson.class);
			if(listjson.list!=null){
				goodStyles = 	listjson.list;
			}
			mhandler.sendEmptyMessage(LOAD_SUCESS);
		}else{
			mhandler.sendEmptyMessage(LOAD_FAILED);
		}
		
	}

	Handler mhandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Any other code, here only LOAD_FAILED, shows the reload view.
			if(msg.what==LOAD_SUCESS){
				mAdapter.notifyDataSetChanged();
			}else{
				findViewById(R.id.view_reload).setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	/**
	 * The options are built on the first call and cached in mDisplayImageOptions, so every cell
	 * shares one instance.
	 */
	private DisplayImageOptions getSimpleOptions() {
		DisplayImageOptions options;
		if (mDisplayImageOptions != null) {
			options = mDisplayImageOptions;
		} else {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_load_default).showImageForEmptyUri(R.drawable.ic_load_default)
					.showImageOnFail(R.drawable.ic_load_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			mDisplayImageOptions = options;
		}
		return options;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes goodStyles directly; each field is copied into a GoodsStyle, which is
		// returned to the caller.
		GoodsStyleListJson.GoodStyleJson json = goodStyles[position];
		GoodsStyle style = new GoodsStyle();
		style.goods_price = json.goods_price;
		style.id = json.id;
		style.name = json.name;
		style.path = json.path;
		style.pid = json.pid;
		style.time = json.time;
		style.url = json.url;
		Intent intent = new Intent();
		intent.putExtra("style", style);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onBackViewClick(View view){
		onBackPressed();
	}
}
