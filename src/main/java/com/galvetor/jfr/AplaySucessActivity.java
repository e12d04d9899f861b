/*
 * Sets the order status flag through OrderStatus.setOrderStatus(true) when shown. Both of its
 * buttons open JfrMainActivity with "showview" set to "order" and then close this screen.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvetor.Order.OrderStatus;

public class AplaySucessActivity extends YYActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aplaysucess);
		new OrderStatus().setOrderStatus(true);
	}

	public void onViewOrderClick(View v) {
		Intent intent = new Intent(this, JfrMainActivity.class);
		intent.putExtra("showview", "order");
		startActivity(intent);
		finish();
	}

	public void onBackViewClick(View v) {
		Intent intent = new Intent(this, JfrMainActivity.class);
		intent.putExtra("showview", "order");
		startActivity(intent);
		finish();
	}
}
