/*
 * The user picks a payment way with a radio button: payid is "2" when radioButton_wx is checked,
 * otherwise "1". Then the screen opens PayDemoActivity for an order. If the intent brings an
 * orderid, a tap pays that order. Otherwise the order is built from the "works" and "addressid"
 * extras, created with HttpClient.reqAddOrder, and payment opens with the order_id from the reply.
 * PayDemoActivity is started with request code 100, and a RESULT_OK from it closes this screen as
 * well.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.alipay.sdk.pay.PayDemoActivity;
import com.google.gson.Gson;
import com.galvetor.http.HttpClient;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.work.Works;

import net.sourceforge.simcpux.WXPayManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AplayActivity extends YYActivity {
	private String addressid;
	private Works mWorks[];
	private Handler mHandler = new Handler();
	private RadioButton btn_wx;
	private WXPayManager mWXPayManager;
	String orderid;
	String payid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseaplayway);
		btn_wx = (RadioButton) this.findViewById(R.id.radioButton_wx);
		orderid = getIntent().getStringExtra("orderid");
		payid = getIntent().getStringExtra("payid");

		// Without both orderid and payid a new order is built, which needs the "works" array; a
		// missing array fails at parcelables.length.
		if (TextUtils.isEmpty(orderid) || TextUtils.isEmpty(payid)) {
			Parcelable[] parcelables = getIntent().getParcelableArrayExtra("works");
			addressid = getIntent().getStringExtra("addressid");

			mWorks = new Works[parcelables.length];
			for (int i = 0; i < parcelables.length; i++) {
				mWorks[i] = (Works) parcelables[i];
			}

			if (mWorks == null) {
				finish();
			}
		} else {
			if (payid.equals("2")) {

			} else {

			}
		}

	}

	public void onBackViewClick(View v) {
		finish();
	}

	public void onAplayClick(View v) {
		// Recomputed on every tap, so the radio choice overrides any payid from the intent.
		payid = (btn_wx.isChecked() ? 2 : 1) + "";
		// orderid stays empty until an order exists. After addNewOrder succeeds it holds order_id,
		// so a second tap pays that order instead of creating another one.
		if (TextUtils.isEmpty(orderid)) {
			showProgressDialog();
			addNewOrder();
		} else {

			Intent intent = new Intent(this, PayDemoActivity.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra("payid", payid);
			startActivityForResult(intent, 100);
		}

	}

	/**
	 * Adds up the works prices as floats and skips any price that fails to parse. Prices "10.5",
	 * "x" and "4" total 14.5, which is sent as the string "14.5".
	 */
	private void addNewOrder() {

		float totalprice = 0;
		for (Works works : mWorks) {
			try {
				float price = Float.parseFloat(works.price);
				totalprice += price;
			} catch (Exception e) {

			}
		}

		UserAccount userAccount = new UserAccount();
		HttpClient httpClient = new HttpClient();
		httpClient.reqAddOrder(userAccount.getUserId(), "0", totalprice + "",
				payid, mWorks, addressid, new HttpClient.HttpRequestListener() {

					@Override
					public void onReceiveHttpRequestResult(boolean sucess, String result) {
						if (sucess) {
							Gson gson = new Gson();
							HTTPBasicJson json = gson.fromJson(result,
									HTTPBasicJson.class);
							if (!TextUtils.isEmpty(json.msg)) {
								AppToastUtils.showToast(json.msg);
							}
							// order_id is read with org.json from the same reply text. If the key
							// is missing, the exception is only printed and orderid keeps its
							// previous value.
							if (json.isSucess()) {
								try {
									JSONObject object = new JSONObject(result);
									orderid = object.getString("order_id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The id is stored on the first works item, and the posted
								// runnable reads it back from there.
								mWorks[0].orderid = orderid;

								mHandler.post(new Runnable() {
									public void run() {
										// The payment screen gets the chosen way in payid, as for
										// an existing order.
										Intent intent = new Intent(
												AplayActivity.this,
												PayDemoActivity.class);
										intent.putExtra("orderid",
												mWorks[0].orderid);
										intent.putExtra("payid", payid);
										startActivityForResult(intent, 100);
									}
								});
							}
						}

						// Runs on every reply, success or failure; on success it runs after the
						// payment launch has been posted.
						hideProgressDialog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

}
