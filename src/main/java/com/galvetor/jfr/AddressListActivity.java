/*
 * Shows the user's saved addresses in a pull-to-refresh list, loads them from the server with
 * HttpClient.reqAddressList, and also writes them to AddressDBManager. Each row has set-default,
 * manage and delete actions, and onClick routes all three using the AddressJson stored as the
 * view's tag. Set-default reloads the list after a successful call, as does delete, while manage
 * and add open another screen whose RESULT_OK triggers a reload in onActivityResult. When the
 * boolean extra "result" is true, tapping a row returns that address's id and closes the screen.
 * Load replies become LOAD_SUCCESS or LOAD_FAAILED messages, and mhandler updates the list from
 * them.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvetor.Address.AddressDBManager;
import com.galvetor.Address.UserAddress;
import com.galvetor.http.HttpClient;
import com.galvetor.http.HttpClient.HttpRequestListener;
import com.galvetor.json.AddressListJson;
import com.galvetor.json.AddressListJson.AddressJson;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;

public class AddressListActivity extends YYActivity implements
		HttpRequestListener, OnClickListener, OnItemClickListener {
	private PullToRefreshListView lsv_address;
	private AddressAdapter mAdapter;
	private final int LOAD_SUCCESS = 0x01;
	private final int LOAD_FAAILED = 0x02;
	/**
	 * Rows from the last successful load; null before the first reply, which the adapter counts as
	 * zero rows.
	 */
	private AddressJson[] addressList;
	/**
	 * Read from the launching intent; only when it is true does a row tap return a result.
	 */
	private boolean needResult = false;

	/**
	 * Every message, success or failure, first hides the progress dialog and ends the
	 * pull-to-refresh animation. Only then does it refresh the adapter or show the error toast.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			hideProgressDialog();
			lsv_address.onRefreshComplete();
			if (msg.what == LOAD_SUCCESS) {
				mAdapter.notifyDataSetChanged();
			} else {
				AppToastUtils
						.showToast(getString(R.string.notice_getaddresslist_failed));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslist);
		needResult = getIntent().getBooleanExtra("result", false);
		lsv_address = (PullToRefreshListView) findViewById(R.id.lsv_address);
		lsv_address.getRefreshableView().setDividerHeight(0);
		mAdapter = new AddressAdapter();
		lsv_address.setAdapter(mAdapter);
        lsv_address.setOnItemClickListener(this);
        
		// A pull sets the current date and time as the last-updated label and then reloads.
		lsv_address.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(AddressListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				reqAddressList();
			}
		});
		// First load when the screen opens, without a pull.
		reqAddressList();
	}

	/**
	 * Each call shows the progress dialog; mhandler hides it once the reply has been turned into a
	 * message.
	 */
	private void reqAddressList() {
		this.showProgressDialog();
		UserAccount account = new UserAccount();
		HttpClient client = new HttpClient();
		client.reqAddressList(account.getUserId(), this);
	}

	@Override
	public void onReceiveHttpRequestResult(boolean sucess, String result) {
		// Parsing and the database write both run inside try, so malformed JSON or a failing write
		// falls through to LOAD_FAAILED after a network-error toast. Only a full success returns
		// early with LOAD_SUCCESS. addressList is replaced before the write, so the new rows are
		// kept even if the write then throws.
		if (sucess) {
			try {
				Gson gons = new Gson();
				AddressListJson addressListjson = gons.fromJson(result,
						AddressListJson.class);
				addressList = addressListjson.list;
				UserAccount userAccount = new UserAccount();
				AddressDBManager.getInstance().addAddress(addressList,
						userAccount.getUserId());
				mhandler.sendEmptyMessage(LOAD_SUCCESS);
				return;
			} catch (Exception e) {
				AppToastUtils.showToast(getString(R.string.notice_net_error));
			}
		}

		mhandler.sendEmptyMessage(LOAD_FAAILED);
	}

	/**
	 * Reads addressList directly. getItem returns null and getItemId returns 0, so code that needs
	 * a row indexes addressList by position.
	 */
	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressList == null ? 0 : addressList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Stored on each row view with setTag, so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			TextView tv_name;
			TextView tv_address;
			TextView tv_tel;
			TextView tv_isDefault;
			TextView tv_manage;
			TextView tv_delete;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			final AddressJson address = addressList[position];
			// Click listeners are attached once, at inflation. Recycled views keep them, and only
			// the tags set below change for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressListActivity.this)
						.inflate(R.layout.adapter_address, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_addressee);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_pick_up_address);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.tv_manage = (TextView) convertView
						.findViewById(R.id.tv_manage);
				holder.tv_isDefault = (TextView) convertView
						.findViewById(R.id.tv_set_default_address);
				holder.tv_tel = (TextView) convertView
						.findViewById(R.id.tv_addr_tel);
				holder.tv_delete.setOnClickListener(AddressListActivity.this);
				holder.tv_manage.setOnClickListener(AddressListActivity.this);
				holder.tv_isDefault.setOnClickListener(AddressListActivity.this);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_name.setText(address.name);
			holder.tv_address.setText(address.area_name + address.address);
			holder.tv_tel.setText(address.phone);
			// An is_default of "1" marks the default address, which shows the default label in
			// blue. Any other value shows the set-as-default prompt in gray.
			if (address.is_default.equals("1")) {
				holder.tv_isDefault.setText(getString(R.string.address_default));
				holder.tv_isDefault.setTextColor(0xff0c6faa);
			} else {
				holder.tv_isDefault.setText(getString(R.string.set_address_default));
				holder.tv_isDefault.setTextColor(Color.GRAY);
			}
			// All three action views carry this row's AddressJson, so onClick knows which address
			// was tapped.
			holder.tv_isDefault.setTag(address);
			holder.tv_delete.setTag(address);
			holder.tv_manage.setTag(address);

			return convertView;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_default_address: {
			AddressJson address = (AddressJson) v.getTag();
			this.reqSetDefaultAddress(address);
		}
			break;
		// Copies each AddressJson field into a UserAddress and passes it as the "address" extra,
		// which AddressManageActivity reads with getParcelableExtra.
		case R.id.tv_manage: {
			AddressJson address = (AddressJson) v.getTag();
			Intent intent = new Intent(this, AddressManageActivity.class);
			UserAddress uaddress = new UserAddress();
			uaddress.address = address.address;
			uaddress.area_id = address.area_id;
			uaddress.area_name = address.area_name;
			uaddress.id = address.id;
			uaddress.is_default = address.is_default;
			uaddress.name = address.name;
			uaddress.phone = address.phone;
			uaddress.time = address.time;
			intent.putExtra("address", uaddress);
			this.startActivityForResult(intent, 0);
		}
			break;
		case R.id.tv_delete: {
			AddressJson address = (AddressJson) v.getTag();
			this.reqDeleteAddress(address);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * After a successful call the list is reloaded, which shows the progress dialog again, and the
	 * server message is toasted. After a failed call a fixed toast is shown and the progress
	 * dialog is hidden.
	 */
	private void reqSetDefaultAddress(AddressJson address) {
		UserAccount account = new UserAccount();
		HttpClient client = new HttpClient();
		client.reqChangeDefaultAddr(account.getUserId(), address.id,
				new HttpRequestListener() {

					@Override
					public void onReceiveHttpRequestResult(boolean sucess,
							String result) {
						if (sucess) {
							Gson gson = new Gson();
							HTTPBasicJson json = gson.fromJson(
									result, HTTPBasicJson.class);
							reqAddressList();
							if (json.msg != null) {
								AppToastUtils.showToast(json.msg);
							}
						} else {
							AppToastUtils
									.showToast(getString(R.string.notice_setdefaultaddress_sucess));
							hideProgressDialog();
						}
					}
				});
	}

	/**
	 * Only a successful call reloads the list; a failed call shows no feedback.
	 */
	private void reqDeleteAddress(AddressJson address) {
		UserAccount account = new UserAccount();
		HttpClient client = new HttpClient();
		client.reqDeleteAddress(account.getUserId(), address.id,
				new HttpRequestListener() {
					@Override
					public void onReceiveHttpRequestResult(boolean sucess,
							String result) {
						if (sucess) {
							reqAddressList();
						}
					}
				});
	}

	public void onAddAddressClick(View v) {
		Intent intent = new Intent(this, AddAddressActivity.class);
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Any RESULT_OK from AddAddressActivity or AddressManageActivity reloads the list. Both are
	 * started with request code 0, and requestCode is not checked here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			reqAddressList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // Outside pick mode a row tap does nothing, though the row's action views still work
        // through onClick.
        if (!needResult) {
            return;
        }
		// position counts the list's header views, which come before the addresses.
		AddressJson address = addressList[position - ((ListView) parent).getHeaderViewsCount()];
		// With one header view, for example, a tap at position 1 selects addressList[0]. The
		// caller gets that address's id in the "id" extra.
		Intent intent = new Intent();
		intent.putExtra("id", address.id);
		setResult(RESULT_OK, intent);
		this.finish();
	}

    public void onBackViewClick(View v){
    	finish();
    }
}
