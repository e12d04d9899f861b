/*
 * An order confirmation screen built from the Works array passed in the "work" extra. Each list
 * row shows one work with add and reduce buttons that change that work's quantity in place. The
 * last row shows the shipping address and opens AddressListActivity to pick another. The address
 * comes from the server's default-address request, from the local database default on resume if it
 * is still unset, or from the picked id on return. Buying passes the works and the address id to
 * AplayActivity, but only once an address id is set.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvetor.Address.AddressDBManager;
import com.galvetor.http.HttpClient;
import com.galvetor.json.AddressListJson;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.work.Works;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SumbitOrderActivity extends YYActivity implements
		View.OnClickListener {
	private ListView lsv_works;
	/**
	 * Shared by the adapter, the totals and onClick; quantity changes are written into these
	 * objects, so the payment screen receives the edited counts.
	 */
	private Works[] mWorks;
	private AddressListJson.AddressJson address;
	private TextView tv_ordersbottom, tv_total_price;
	private WorksAdapter mAdapter;
	private Handler mHandler = new Handler();
	private UserAccount mUserAccount = new UserAccount();
	/**
	 * Stays empty until an address is resolved, and while it is empty onBuyWorkClick does nothing.
	 */
	private String addressid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		tv_ordersbottom = (TextView) this.findViewById(R.id.tv_orders_bottom);
		tv_total_price = (TextView) this.findViewById(R.id.tv_total_price);
		lsv_works = (ListView) this.findViewById(R.id.lsv_works);
		// Each parcelable is cast to Works one by one, so every entry in the extra must be a
		// Works.
		Parcelable[] parcelables = getIntent().getParcelableArrayExtra("work");
		mWorks = new Works[parcelables.length];
		for (int i = 0; i < parcelables.length; i++) {
			mWorks[i] = (Works) parcelables[i];
		}
		if (mWorks == null) {
			finish();
		}
		mAdapter = new WorksAdapter();
		lsv_works.setAdapter(mAdapter);
		dispOrderInfo();
		getDefaultAddress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this local default can fill address before
		// the server reply; a successful server reply then overwrites both fields.
		if (address == null) {
			UserAccount account = new UserAccount();
			address = AddressDBManager.getInstance().getDefaultAddress(
					account.getUserId());
			if (address != null)
				addressid = address.id;
		}
	}

	private void dispOrderInfo() {
		// Shows the number of works, not the total quantity: two works with three copies each
		// display "2".
		tv_ordersbottom.setText(mWorks.length + "");
		tv_total_price.setText(getTotalPrice() + "");
	}

	/**
	 * Sums quantity times the parsed price; works with orders 2, price "12.5" and orders 1, price
	 * "3" give 28.0. A price that cannot be parsed throws NumberFormatException.
	 */
	private float getTotalPrice() {
		float p = 0;
		for (Works wk : mWorks) {
			p += wk.orders * Float.parseFloat(wk.price);
		}
		return p;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the returned id replaces the address only if the database finds it; a
		// missing address returns early without a redraw, while any other result still redraws.
		if (resultCode == RESULT_OK) {
			String id = data.getStringExtra("id");
			address = AddressDBManager.getInstance().getAddress(id);
			if (address == null) {
				return;
			}
			addressid = address.id;
		}
		mAdapter.notifyDataSetChanged();
	}

	class WorksAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWorks == null ? 0 : mWorks.length;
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
			ViewHolder holder = null;
			if (convertView == null) {
				// Listeners are attached only when a row is first inflated; they stay valid on
				// recycled rows because the clicked position is read from the view tag.
				convertView = LayoutInflater.from(SumbitOrderActivity.this)
						.inflate(R.layout.adapter_sumbitorder, null);
				holder = new ViewHolder();
				holder.view_addr = convertView.findViewById(R.id.view_addr);
				holder.view_addr.setOnClickListener(SumbitOrderActivity.this);
				holder.tv_workname = (TextView) convertView
						.findViewById(R.id.tv_workname);
				holder.tv_productname = (TextView) convertView
						.findViewById(R.id.tv_product_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_order_price);
				holder.tv_pics = (TextView) convertView
						.findViewById(R.id.tv_order_photos);
				holder.tv_orders = (TextView) convertView
						.findViewById(R.id.tv_orders);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_addressee = (TextView) convertView
						.findViewById(R.id.tv_addressee);
				holder.imv_icon = (ImageView) convertView
						.findViewById(R.id.imv_order_icon);
				holder.imv_redu = (ImageView) convertView
						.findViewById(R.id.imv_order_reduce);
				holder.imv_add = (ImageView) convertView
						.findViewById(R.id.imv_order_add);
				holder.imv_add.setOnClickListener(SumbitOrderActivity.this);
				holder.imv_redu.setOnClickListener(SumbitOrderActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// recycled rows must reflect the current position
			holder.view_addr.setVisibility(((position == (mWorks.length - 1)) ? View.VISIBLE
					: View.GONE));
			// onClick reads these tags to find which work's quantity to change.
			holder.imv_add.setTag(position);
			holder.imv_redu.setTag(position);

			holder.tv_workname.setText(mWorks[position].workname);
			holder.tv_productname.setText(mWorks[position].productname);
			holder.tv_price.setText(mWorks[position].price);
			holder.tv_pics.setText("x" + mWorks[position].filepaths.length
					+ "P");
			holder.tv_orders.setText(mWorks[position].orders + "");
			if (address != null) {
				holder.tv_address.setText(address.area_name + address.address);
				holder.tv_addressee.setText(address.name);
			}
			if (mWorks[position].filepaths.length > 0) {
				String path = mWorks[position].filepaths[0];
				// works bought from the works tab carry their pictures' http addresses
				ImageLoader.getInstance().displayImage(
						path.startsWith("http") ? path : "file://" + path,
						holder.imv_icon, getSimpleOptions());
			}
			return convertView;
		}

	}

	class ViewHolder {
		private ImageView imv_icon;
		private TextView tv_workname, tv_productname, tv_price, tv_pics,
				tv_orders, tv_address, tv_addressee;
		private ImageView imv_add, imv_redu;
		private View view_addr;
	}

	public void onBuyWorkClick(View v) {
		if(!TextUtils.isEmpty(addressid)){
			Intent intent = new Intent(this, AplayActivity.class);
			intent.putExtra("works", mWorks);
			intent.putExtra("addressid", addressid);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds a new options object on every call and uses the default image for loading, empty and
	 * failed states.
	 */
	private DisplayImageOptions getSimpleOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_load_default)
				.showImageForEmptyUri(R.drawable.ic_load_default)
				.showImageOnFail(R.drawable.ic_load_default).cacheInMemory(true)
				.cacheOnDisk(true).build();
		return options;
	}

	/**
	 * The first entry of a successful, non-empty list becomes the address; any other reply shows
	 * the no-default-address toast and leaves the current address untouched.
	 */
	private void getDefaultAddress() {
		showProgressDialog();
		HttpClient httpClient = new HttpClient();
		httpClient.reqGetDefaultAddress(mUserAccount.getUserId(),
				new HttpClient.HttpRequestListener() {

					@Override
					public void onReceiveHttpRequestResult(boolean sucess,
							String result) {
						hideProgressDialog();
						if (sucess) {
							try {
								Gson gson = new Gson();
								AddressListJson json = gson.fromJson(result,
										AddressListJson.class);
								if (json.isSucess() && json.list != null
										&& json.list.length > 0) {
									addressid = json.list[0].id;
									address = json.list[0];
									reqUpdateView();
									return;
								}
							} catch (Exception e) {
							}
						}
						AppToastUtils.showToast(SumbitOrderActivity.this
								.getString(R.string.notice_no_default_addr));
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The address row returns early, since its result arrives in onActivityResult; add and
		// reduce fall through so the totals and rows refresh.
		switch (v.getId()) {
		case R.id.view_addr:
			Intent intent = new Intent(SumbitOrderActivity.this,
					AddressListActivity.class);
			intent.putExtra("result", true);
			startActivityForResult(intent, 0);
			return;
		case R.id.imv_order_add:
			int pos = (Integer) v.getTag();
			mWorks[pos].orders++;
			break;
		case R.id.imv_order_reduce:
			pos = (Integer) v.getTag();
			// Reduce stops at 1, so a quantity never drops to zero from here.
			if(mWorks[pos].orders > 1){
				mWorks[pos].orders--;
			}
			break;
		}
		dispOrderInfo();
		reqUpdateView();
	}

	/**
	 * Posts the redraw to a handler created with the activity, so it can be called from the
	 * request callback.
	 */
	private void reqUpdateView() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	public void onBackViewClick(View v) {
		finish();
	}
}
