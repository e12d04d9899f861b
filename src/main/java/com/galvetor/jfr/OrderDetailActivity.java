/*
 * Shows one order passed as the order extra: address, recipient, product, photo count, unit and
 * total price, order id, time, payment status and a thumbnail of the first photo. An order with no
 * photo paths is rejected with a toast, and the activity finishes. Once the order is shown, the
 * activity broadcasts through MyApplication.removePhotoActivity. onViewPicClick hands all photo
 * paths to the large-image viewer.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvetor.Order.OrderDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailActivity extends YYActivity {

	private ImageView imv_icon;
	private TextView tv_address;
	private TextView tv_addressee;
	private TextView tv_freight;
	private TextView tv_order_name;
	private TextView tv_product_name;
	private TextView tv_pics;
	private TextView tv_orderprice;
	private TextView tv_orders;
	private TextView tv_orderid;
	private TextView tv_ordertime;
	private TextView tv_order_status;
	private TextView tv_totalprice;
	
	private OrderDetail mOrderDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_addressee = (TextView) findViewById(R.id.tv_addressee);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tv_order_name = (TextView) findViewById(R.id.tv_workname);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_pics = (TextView) findViewById(R.id.tv_order_photos);
		tv_orderprice = (TextView) findViewById(R.id.tv_order_price);
		tv_orders = (TextView) findViewById(R.id.tv_order_count);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		imv_icon = (ImageView) findViewById(R.id.imv_order_icon);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_totalprice = (TextView) findViewById(R.id.tv_total_price);
		
		mOrderDetails = getIntent().getParcelableExtra("order");
		// finish() does not stop onCreate, so the else branch is what keeps an order without paths
		// from being displayed.
		if (mOrderDetails.path == null || mOrderDetails.path.length == 0){
			Toast.makeText(this, "服务器相片目录错误", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			dispOrderInfo();
			
			// The image URL is R.string.url with the index.php segment removed, plus the first
			// relative path; a base of host/index.php and a path of a.jpg give host/a.jpg.
			ImageLoader.getInstance().displayImage(getString(R.string.url).replace("index.php", "")+mOrderDetails.path[0], imv_icon, getSimpleOptions());
			MyApplication.getInstance().removePhotoActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onBackViewClick(View v){
		finish();
	}

	public void onSelectAddressClick(View v){
	}
	
	private void dispOrderInfo(){
		
		tv_orderid.setText(getString(R.string.order_id)+mOrderDetails.orderid);
		tv_address.setText(mOrderDetails.area_name+mOrderDetails.address);
		tv_addressee.setText(mOrderDetails.username);
		tv_freight.setText(mOrderDetails.freight_price);
		tv_freight.setText("邮费：包邮");
		tv_order_name.setText(mOrderDetails.name);
		tv_product_name.setText(mOrderDetails.img_type);
		// The photo count is the length of the path array with a P suffix; for example, 12 paths
		// show 12P.
		tv_pics.setText(mOrderDetails.path.length+"P");
		tv_orderprice.setText(mOrderDetails.price);
		tv_orders.setText("x"+mOrderDetails.num);
		try{
			// The total is unit price times quantity; for example, price 12.5 and num 2 give 25.0.
			// If either fails to parse, the total keeps its layout text.
			tv_totalprice.setText(""+Float.parseFloat(mOrderDetails.price)*Integer.parseInt(mOrderDetails.num));
		}catch (Exception e){
		
		}
		tv_ordertime.setText(mOrderDetails.orderTime);
		
		
		String orderStatus = getIntent().getStringExtra("orderstatus");
		// The orderstatus extra must be present; "0" shows the unpaid label, and any other value
		// shows the paid label.
		tv_order_status.setText(orderStatus.equals("0") ? "未支付" : "支付成功");
	}
	
	private DisplayImageOptions getSimpleOptions(){
		// One placeholder drawable covers loading, an empty URI and failure, and the image is
		// cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_load_default)
		.showImageForEmptyUri(R.drawable.ic_load_default)
		.showImageOnFail(R.drawable.ic_load_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		return options;
	}
	
	public void onViewPicClick(View v){
		Intent intent = new Intent(this, OrderPhotoVeiwLargeActivity.class);
		// Passes the raw relative paths, not the full URLs built for the thumbnail.
		intent.putExtra("urls", mOrderDetails.path);
		startActivity(intent);
	}
}
