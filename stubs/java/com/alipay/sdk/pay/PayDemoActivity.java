// Stand-in for the Alipay SDK's pay screen: answers unpaid unless a test has set it paid
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galvetor.jfr.AplaySucessActivity;

/**
 * Started with the extras orderid and payid. Unpaid: a notice and RESULT_CANCELED. Paid: RESULT_OK
 * and the app's success screen.
 */
public class PayDemoActivity extends Activity {

	private static boolean sPaid;

	/** For tests only: whether the payments that follow succeed. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String orderid = getIntent().getStringExtra("orderid");
		if (sPaid) {
			setResult(RESULT_OK);
			startActivity(new Intent(this, AplaySucessActivity.class));
		} else {
			Toast.makeText(this, "订单" + orderid + "支付未完成", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
