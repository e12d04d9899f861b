/*
 * A registration screen that takes a phone number, a password and a verification code. Asking for
 * a code starts a 30-second wait on the button and sends a send-code request; on success, the
 * response's msg is kept as the expected code. Registering first checks that all three fields are
 * filled, then compares the typed code with the stored one on the device. Only after both checks
 * does it send the register request, and a successful reply closes the screen through the handler.
 */
package com.galvetor.jfr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvetor.http.HttpClient;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.view.TimerButton;

public class RegisterActivity extends YYActivity {

	private EditText edt_tel, edt_pwd, edt_verifycode;
	private TimerButton btn_verify;
	private HttpClient mHttpClient = new HttpClient();
	/**
	 * Set only from the msg of a successful send-code reply and null until then, so registration
	 * is refused until a code has been sent; a later successful send overwrites it.
	 */
	private String verifycode;
	/**
	 * Every message, whatever its what value, finishes the activity; the register callback sends
	 * message 0 after a successful registration.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		edt_tel = (EditText) this.findViewById(R.id.edt_tel);
		edt_pwd = (EditText) this.findViewById(R.id.edt_password);
		edt_verifycode = (EditText) this.findViewById(R.id.edt_verificode);
		btn_verify = (TimerButton) this.findViewById(R.id.btn_getverificode);

	}

	public void onDeleteTelClick(View v) {
		edt_tel.setText("");
	}

	public void onReqSendVerifyCode(View v) {
		String tel = edt_tel.getText().toString();
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, this.getString(R.string.notice_tel_empty), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The wait starts before the request is made, so it runs even when the send later
			// fails.
			btn_verify.waitSeconds(30);
			showProgressDialog();
			mHttpClient.reqSendVerifyCode(tel,
					new HttpClient.HttpRequestListener() {

						@Override
						public void onReceiveHttpRequestResult(boolean sucess,String result) {
							 hideProgressDialog();
							// A failed request, a parse exception or a reply whose isSucess is
							// false all fall through to the failure toast below; only the success
							// branch returns early.
							if (sucess) {
								try {
									Gson gson = new Gson();
									HTTPBasicJson json = gson.fromJson(result,
											HTTPBasicJson.class);
									if (json.isSucess()) {
										AppToastUtils.showToast(RegisterActivity.this.getString(R.string.notice_verify_send));
										verifycode = json.msg;
										return;
									}
								} catch (Exception e) {
								}
							}
							AppToastUtils.showToast(RegisterActivity.this
									.getString(R.string.notice_verify_send_failed));
						}
					});
		}
	}

	public void onDeletePwdClick(View v) {
		edt_pwd.setText("");
	}

	public void onRegisterClick(View v) {
		String tel = edt_tel.getText().toString();
		String pwd = edt_pwd.getText().toString();
		// This local shadows the field; the check below reaches the field through this.verifycode.
		String verifycode = edt_verifycode.getText().toString();
		if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(verifycode)) {
			AppToastUtils.showToast(this
					.getString(R.string.notice_register_input_error));
		} else if(TextUtils.isEmpty(this.verifycode) || !this.verifycode.equals(verifycode)){
			AppToastUtils.showToast(this
					.getString(R.string.notice_verify_error));
		}else{
			showProgressDialog();
			mHttpClient.reqRegister(tel, pwd, verifycode,
					new HttpClient.HttpRequestListener() {

						@Override
						public void onReceiveHttpRequestResult(boolean sucess,
								String result) {
							hideProgressDialog();
							if (sucess) {
								Gson gson = new Gson();
								try {
									HTTPBasicJson json = gson.fromJson(result,
											HTTPBasicJson.class);
									// Both outcomes toast the server's msg, but only success posts
									// to mHandler and closes the screen; a parse failure falls to
									// the generic failure toast.
									if (json.isSucess()) {
										AppToastUtils.showToast(json.msg);
										mHandler.sendEmptyMessage(0);
										return;
									} else {
										AppToastUtils.showToast(json.msg);
										return;
									}
								} catch (Exception e) {
								}
							}
							AppToastUtils.showToast(RegisterActivity.this
									.getString(R.string.notice_register_failed));
						}
					});
		}

	}

}
