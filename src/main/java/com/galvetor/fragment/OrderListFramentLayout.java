/*
 * Shows the user's orders as an expandable list, with one group per order (status and time) and
 * one child row for each of its detail lines. Pages are fetched through HttpClient and merged into
 * the shared orders list: page 1 replaces it, and later pages append entries whose order number is
 * not already present. updateView then rebuilds the adapter on mHandler's thread and expands every
 * group. Pay and cancel buttons carry their group index as a tag. Cancel asks for confirmation,
 * deletes the order on the server and reloads page 1. Tapping a child row copies its fields into
 * an OrderDetail and opens the detail screen.
 */
package com.galvetor.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.PayDemoActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.galvetor.AlertDialog.LProgressDialog;
import com.galvetor.Order.OrderDataManager;
import com.galvetor.Order.OrderDetail;
import com.galvetor.http.HttpClient;
import com.galvetor.jfr.OrderDetailActivity;
import com.galvetor.jfr.R;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.json.OrderListJson;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFramentLayout extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener {
	private LProgressDialog mProgressDialog;
	/**
	 * Shared by the adapter, the click handlers and the network callbacks; a position in this list
	 * is both the group position and the tag value on the row buttons.
	 */
	private ArrayList<OrderListJson.OrderJson> orders = new ArrayList<OrderListJson.OrderJson>();
	private PullToRefreshExpandableListView lsv_order;
	private OrderAdapter mAdapter;
	private OrderDataManager mOrderDataManager = new OrderDataManager();
	/**
	 * Used by toDate for both the group header time and the detail screen's order time; it uses
	 * the device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Bound to the looper of the thread that creates the fragment; every dialog and list update
	 * from a network callback is posted through it.
	 */
	Handler mHandler = new Handler();
	/**
	 * One-based page index sent with each list request. Pulling down, onResume, onRefresh and
	 * reloadOrder all set it back to 1; only a pull-up while more data remains moves it forward,
	 * and a reply to it that fails or is empty moves it back.
	 */
	private int page = 1;
	/**
	 * Set by each parsed reply: true when its list is empty. It picks the footer labels and stops
	 * a pull-up from asking for another page.
	 */
	private boolean loadover = false;
	
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // The list is looked up through the activity, so the view set-up waits until the
	        // activity's views exist.
	        iniView(getActivity());
	    }
	 @Override
	    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
	        // This layout must contain lsv_order, which iniView finds through the activity.
	        return inflater.inflate(R.layout.activity_vieworder_detail,container,false);

	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Nulled here, so work posted to mHandler after this point must not touch these fields
	        // without a check. updateView cannot close the progress dialog any more, so it is
	        // closed here.
	        if(mProgressDialog!=null){
	        	mProgressDialog.dismiss();
	        }
	        lsv_order = null;
	        mAdapter = null;
	    }

	private void iniView(Context context){
		lsv_order = (PullToRefreshExpandableListView)getActivity(). findViewById(R.id.lsv_order); 
		mAdapter = new OrderAdapter();
		// BOTH lets a pull-down refresh from the top and a pull-up load the next page from the
		// bottom.
		lsv_order.setMode(PullToRefreshBase.Mode.BOTH);
		lsv_order.getRefreshableView().setAdapter(mAdapter);
		lsv_order.getRefreshableView().setOnChildClickListener(this);
		lsv_order.getRefreshableView().setChildIndicator(null);
		lsv_order.getRefreshableView().setGroupIndicator(null);
		lsv_order.getRefreshableView().setDividerHeight(0);
		lsv_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				label);
				// A visible header means a pull-down, so the list restarts from the first page.
				if(lsv_order.isHeaderShow()){
					page = 1;
				}
				else if(lsv_order.isFooterShow()){
					// nothing more to load: just finish the refresh
					if(loadover){
						updateView();
						return;
					}else{
						// Example: with pages 1 and 2 loaded, page is 2 and a pull-up asks for 3;
						// if page 3 comes back empty, loadOrderList sets loadover and moves page
						// back to 2.
						page++;
					}
				}
				loadOrderList();
				
			}
			
		});
		// onResume follows onActivityCreated and also requests page 1, so a first display starts
		// two page-1 requests.
		loadOrderList();
		
	}

	
	@Override
	public void onResume(){
		super.onResume();
		page = 1;
		loadOrderList();
		
	}
	/**
	 * Fills one child row for detail child of order group. The group index stored in both button
	 * tags is what onClick reads back.
	 */
	private void showContent(ViewHolder holder,int group,int child) {
		holder.btn_pay.setTag(group);
		holder.btn_canel.setTag(group);
		OrderListJson.Detail detail  = orders.get(group).getdetails()[child];
		holder.tv_freight.setText(detail.getfreight_price());
		try{
			// If the freight text does not parse as a number, the visibility is left as the
			// recycled row had it.
			holder.tv_freight.setVisibility(Float.parseFloat(detail.getfreight_price())>0?View.VISIBLE:View.GONE);
		}catch(Exception e){
		}
		OrderListJson.Goods goods = detail.getGoods();
		if(goods!=null){
			holder.tv_order_name.setText(goods.getname());
			OrderListJson.ImgType imgType = detail.getGoods().getImgType();
			if(imgType!=null){
				holder.tv_product_name.setText(imgType.getname());
				holder.tv_orderprice.setText(imgType.getgoods_price());
				holder.tv_orders.setText("x"+ detail.getnum());
			}
			
		}
		
		OrderListJson.ImgList[] lists = detail.getImgList();
		if(lists!=null){
			// Shows the picture count, for example "3P" for three images. The total, the thumbnail
			// and the bottom spacer are set only when an image list exists.
			holder.tv_pics.setText(""+( lists.length )+"P");
			holder.tv_totalprice.setText(getActivity().getString(R.string.order_list_total_price)+ getTotalPrice(orders.get(group).getdetails()));
			if(lists.length!=0)
				ImageLoader.getInstance().displayImage(getActivity().getString(R.string.url).replace("index.php", "")+lists[0].getpath(), holder.imv_icon,getSimpleOptions());
			// The spacer shows only under the last child of a group, which separates one order
			// from the next.
			holder.view_bottom.setVisibility(child==orders.get(group).getdetails().length-1?View.VISIBLE:View.GONE);
		}
		// Status "0" is the unpaid state (getGroupView labels it 未支付); only unpaid orders get the
		// pay and cancel buttons.
		if(orders.get(group).getStatus().equals("0")){
			holder.btn_canel.setVisibility(View.VISIBLE);
			holder.btn_pay.setVisibility(View.VISIBLE);
		}
		else{
			holder.btn_canel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Sums price × num over every detail line, without freight. Example: ("12.5", "2") and ("3",
	 * "1") give 25 + 3 = 28.0. A non-numeric price or count throws, and nothing here catches it.
	 */
	private float getTotalPrice(OrderListJson.Detail[] detail){
		float price = 0;
		for(OrderListJson.Detail d:detail){
			price += Float.parseFloat(d.getprice())*Integer.parseInt(d.getnum());
		}
		return price;
		
	}
	/**
	 * Caches a group row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class ParentHolder{
		TextView tv_status;
		TextView tv_time;
	}
	
	/**
	 * Caches a child row's views in the row's tag; the listeners are attached once, when the row
	 * is inflated.
	 */
	class ViewHolder {
		TextView tv_freight;
		TextView tv_order_name;
		TextView tv_product_name;
		TextView tv_orderprice;
		TextView tv_orders;
		TextView tv_pics;
		TextView tv_totalprice;
		ImageView imv_icon;
		View view_bottom;
		TextView btn_pay;
		TextView btn_canel;
	
	}
	/**
	 * The same placeholder covers loading, empty and failed images. RGB_565 uses two bytes per
	 * pixel where ARGB_8888 uses four. A new options object is built on every call.
	 */
	private DisplayImageOptions getSimpleOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_load_default)
				.showImageForEmptyUri(R.drawable.ic_load_default)
				.showImageOnFail(R.drawable.ic_load_default).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	private void loadOrderList(){
		showProgressDialog();
		UserAccount account = new UserAccount();
		HttpClient client = new HttpClient();
		// The reply is taken as the page it asked for, even if page has been reset since.
		final int reqPage = page;
		client.reqOrderList(account.getUserId(),page+"", new HttpClient.HttpRequestListener(){
			@Override
			public void onReceiveHttpRequestResult(boolean sucess, String result) {
				if(sucess){
					// The raw reply is handed to mOrderDataManager before parsing, so it is saved
					// even if parsing then fails.
					mOrderDataManager.saveOrderList(result);
					try {
						OrderListJson listJson = new OrderListJson();
						JSONArray array = new JSONObject(result).getJSONArray("list");
						listJson.iniJson(array.length());
						if(listJson.list.length==0)
						{
							loadover = true;
						}else{
							loadover = false;
						}
						// updateFooterView reads activity strings and lsv_order, so it runs only
						// while the fragment is attached.
						if(isAdded())
							updateFooterView();
						// Only a first-page reply clears the list; later pages add to it.
						if(reqPage==1)
							orders.clear();
						for(int i=0;i<listJson.list.length;i++){
							boolean exist = false;
							// Each parsed entry is given the JSON object at the same index of the
							// "list" array.
							listJson.list[i].object = array.getJSONObject(i);
							// skip orders that are already in the list
							for(int j =0;j<orders.size();j++){
								if(orders.get(j).getOrderSn().equals(listJson.list[i].getOrderSn())){
									exist = true;
									break;
								}
							}
							if(!exist)
							orders.add(listJson.list[i]);
						}
					} catch (Exception e) {
						Log.d("", e.toString());
						// A parse error is treated like a failed request, so the page counter
						// rolls back below.
						sucess = false;
					}
						
				}
				// A failed or empty page is not counted, so page stays the last page that loaded.
				if((!sucess || loadover) && page>1)
					page--;
				// Runs on success and on failure, so the refresh indicator always stops and the
				// dialog closes.
				updateView();
				
			}
			
		});
		
	}
	
	/**
	 * Posts the UI update through mHandler, because it is called from network callbacks. A new
	 * adapter is set each time, then every group is expanded; group indicators are hidden, and
	 * children are meant to stay visible.
	 */
	private void updateView(){
		mHandler.post(new Runnable(){
			public void run(){
				// After onDestroy, lsv_order is null, so nothing here runs once the fragment is
				// detached.
				if(isAdded()){
					lsv_order.onRefreshComplete();
					mAdapter = null;
					mAdapter = new OrderAdapter();
					lsv_order.getRefreshableView().setAdapter(mAdapter);
					for(int i =0;i<orders.size();i++){
						lsv_order.getRefreshableView().expandGroup(i);
					}
					canelProgressDialog();
				}
					
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pay:{
			// The tag is the group index that showContent set on this button.
			int group = (Integer)v.getTag();
			Intent intent = new Intent(getActivity(),PayDemoActivity.class);
			OrderListJson.OrderJson json = orders.get(group);
			intent.putExtra("orderid", json.getId());
			intent.putExtra("payid", json.getPay_id());
			getActivity().startActivity(intent);
		}
			break;
		case R.id.btn_cancel:{
				int group = (Integer)v.getTag();
				cancelNotice(group);
	
			}
			break;
		}
		
	}
	/**
	 * group is captured when the dialog is confirmed. The callback starts reloadOrder, a new
	 * page-1 request, before removing the order; when that reply arrives it clears and refills
	 * orders, so the local removal only shapes the list shown in between.
	 */
	private void cancelOrder(final int group){
		showProgressDialog();
		UserAccount userAccount  = new UserAccount();
		HttpClient client = new HttpClient();
		client.reqDeleteOrder(userAccount.getUserId(),orders.get(group).getId(), new  HttpClient.HttpRequestListener(){
			@Override
			public void onReceiveHttpRequestResult(boolean sucess,
					String result) {
				canelProgressDialog();
				reloadOrder();
				if(sucess){
					Gson gson = new Gson();
					HTTPBasicJson json= gson.fromJson(result, HTTPBasicJson.class);
					// The server's message is shown whether or not it reports success.
					AppToastUtils.showToast(json.msg);
					if(json.isSucess()){
						orders.remove(group);
					}
					
				}
				updateView();
				
			}
			
		});
		
	}
	
	
	
	/**
	 * Reads orders directly by index. getGroup and getChild return null, and the ids are 0 with
	 * hasStableIds false, so the list relies on positions only.
	 */
	private class OrderAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			
			return orders==null?0:orders.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An order without details counts as having no children.
			return orders.get(groupPosition).getdetails()==null?0:orders.get(groupPosition).getdetails().length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ParentHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_orderlist_parent, null);
				holder = new ParentHolder();
				holder.tv_status = (TextView)convertView.findViewById(R.id.tv_order_status);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_order_time);
				convertView.setTag(holder);
			}else{
				holder = (ParentHolder)convertView.getTag();
			}
			
			holder.tv_time.setText(toDate(orders.get(groupPosition).getTime()));
			// "0" shows 未支付 (unpaid); any other status shows 支付成功 (payment succeeded).
			holder.tv_status.setText(orders.get(groupPosition).getStatus().equals("0")?"未支付":"支付成功");
			// A clickable header consumes the tap itself, so taps on the header do not reach the
			// list's group handling, which would collapse the group.
			convertView.setClickable(true);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_orderlist, null);
				holder = new ViewHolder();
				holder.btn_canel = (TextView)convertView.findViewById(R.id.btn_cancel);
				holder.btn_pay =  (TextView)convertView.findViewById(R.id.btn_pay);
				holder.tv_freight = (TextView)convertView.findViewById(R.id.tv_freight);
				holder.tv_order_name = (TextView)convertView.findViewById(R.id.tv_workname);
				holder.tv_product_name = (TextView)convertView.findViewById(R.id.tv_product_name);
				holder.tv_pics = (TextView)convertView.findViewById(R.id.tv_order_photos);
				holder.tv_orderprice = (TextView)convertView.findViewById(R.id.tv_order_price);
				holder.tv_orders = (TextView)convertView.findViewById(R.id.tv_order_count);
				holder.tv_totalprice = (TextView)convertView.findViewById(R.id.tv_totalprice);
				holder.imv_icon = (ImageView)convertView.findViewById(R.id.imv_order_icon);
				holder.view_bottom = convertView.findViewById(R.id.view_orderlist_bottom);
				// The listeners are set only on inflation; a recycled row keeps them and gets new
				// tags in showContent.
				holder.btn_canel.setOnClickListener(OrderListFramentLayout.this);
				holder.btn_pay.setOnClickListener(OrderListFramentLayout.this);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			showContent(holder,groupPosition,childPosition);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		OrderListJson.OrderJson order = orders.get(groupPosition);
		OrderListJson.Detail detail = order.getdetails()[childPosition];
		// Copies address, price, goods, order number, time and all image paths into an
		// OrderDetail, which is passed whole through the intent.
		OrderDetail orderDetail = new OrderDetail();
		{
			OrderListJson.Address address = order.getAddress();
			OrderListJson.Goods goods = detail.getGoods();
			OrderListJson.ImgList[] imgList = detail.getImgList();
			if(address!=null){
				orderDetail.address = address.getaddress();
				orderDetail.area_id = address.getarea_id();
				orderDetail.area_name = address.getarea_name();
				orderDetail.username = address.getname();
				orderDetail.userphone = address.getPhone();
				
			}
			if(detail!=null){
				orderDetail.freight_price = detail.getfreight_price();
				orderDetail.num =  detail.getnum();
				orderDetail.price = detail.getprice();
			}
			if(goods!=null){
				if(goods.getImgType()!=null)
					orderDetail.img_type = goods.getImgType().getname();
				orderDetail.name = goods.getname();
			}
			if(order!=null){
				orderDetail.orderid = order.getOrderSn();
				orderDetail.orderTime = toDate(order.getTime());
			}
			if(imgList!=null){
				orderDetail.path = new String[imgList.length];
				for(int i=0;i<orderDetail.path.length;i++){
					orderDetail.path[i] = imgList[i].getpath();
				}
			}
			
			
		}
		
		Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
		intent.putExtra("order", orderDetail);
		// The status is sent separately from the OrderDetail.
		intent.putExtra("orderstatus", order.getStatus());
			getActivity().startActivity(intent);
		// Returning false reports the click as not handled.
		return false;
	}
	// converts a unix timestamp in seconds to a formatted date
	private String toDate(String utc){
		 Long time = new Long(Long.parseLong(utc)*1000);
		 String d = format.format(time);
		 return d;
	}
	
	/**
	 * Also called after a cancel, so the list restarts from the first page.
	 */
	public void reloadOrder(){
		page = 1;
		loadOrderList();
		
	}
	/**
	 * Posted through mHandler. The dialog is created once, non-cancelable, and reused, and it is
	 * only shown when not already showing, so overlapping requests share one dialog.
	 */
	private void showProgressDialog(){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				if(mProgressDialog==null){
					mProgressDialog = new LProgressDialog(getActivity());
					mProgressDialog.setCancelable(false);
					
				}
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
				
			}
		});
		
		
	}
	/**
	 * group is an index into orders, not an order id. Only the positive button goes on to cancel
	 * the order.
	 */
	private void cancelNotice(final int group) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The negative button shares this listener but falls through with no action, which
				// just closes the dialog.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					cancelOrder(group);
					break;
				}
			}
		};
		
		dialog.setTitle(getActivity().getString(R.string.notice_calcen_order));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.btn_ok),
				clickListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.btn_cancel),
				clickListener);
		dialog.show();
	}
	
	/**
	 * Posted, so it runs after any pending show posted earlier; the dialog object is kept for the
	 * next request.
	 */
	private void canelProgressDialog(){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
			}
		});
		
	}
	@Override
	public void onRefresh() {
		page = 1;
		loadOrderList();
	}
	
	/**
	 * Changes only the bottom (pull-up) loading labels. When loadover is set, all three read
	 * 数据加载完毕 (data fully loaded); otherwise the normal load-more strings are restored.
	 */
	private void updateFooterView(){
		if(loadover){
			lsv_order.getLoadingLayoutProxy(false,true).setRefreshingLabel("数据加载完毕");
			lsv_order.getLoadingLayoutProxy(false, true).setReleaseLabel("数据加载完毕");
			lsv_order.getLoadingLayoutProxy(false, true).setPullLabel("数据加载完毕");
		}else{
			lsv_order.getLoadingLayoutProxy(false,true).setRefreshingLabel(getActivity().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
			lsv_order.getLoadingLayoutProxy(false, true).setReleaseLabel(getActivity().getString(R.string.pull_to_refresh_from_bottom_release_label));
			lsv_order.getLoadingLayoutProxy(false, true).setPullLabel(getActivity().getString(R.string.pull_to_loadmore_from_bottom_pull_label));
		}
		
	}

}
