/*
 * Logs a user in by phone number and password. onLoginClick sends both through HttpClient.reqLogin
 * with this activity as listener, and the reply is handed to mHandler as a message. The handler
 * parses the reply with Gson into LoginJson. On a successful reply the user id is saved through
 * UserAccount and returned as the userid extra with RESULT_OK, and the activity finishes.
 */
package com.galvetor.jfr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.galvetor.http.HttpClient;
import com.galvetor.json.LoginJson;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.AppToastUtils;

public class LoginActivity extends YYActivity implements HttpClient.HttpRequestListener{

	private EditText edt_tel;
	private EditText edt_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		edt_tel = (EditText) findViewById(R.id.edt_tel);
		edt_pwd = (EditText) findViewById(R.id.edt_password);
	}

	public void onRegisterBtnClick(View v){
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	public void onDeleteTelClick(View v){
		edt_tel.setText("");
	}
	
	public void onDeletePwdClick(View v){
		edt_pwd.setText("");
	}

	public void onFrogetPwdClick(View v) {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		startActivity(intent);
	}
	
	public void onLoginClick(View v) {
		String tel = edt_tel.getText().toString();
		String pwd = edt_pwd.getText().toString();
		
		// If either field is empty, the method returns silently before the progress dialog is
		// shown.
		if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(pwd)){
			return;
		}
		
		showProgressDialog();
		HttpClient httpClient = new HttpClient();
		httpClient.reqLogin(tel, pwd, this);
	}

	private final int MSG_SUCESS = 1;
	private final int MSG_FAILED = 2;
	
	@Override
	public void onReceiveHttpRequestResult(boolean sucess, String result) {
		hideProgressDialog();
		// Only a successful request posts a message, so msg.what is always MSG_SUCESS here; a
		// failed request just hides the progress dialog.
		if (sucess){
			Message msg = new Message();
			msg.obj = result;
			msg.what = sucess ? MSG_SUCESS : MSG_FAILED;
			mHandler.sendMessage(msg);
		}
		
	}

	/**
	 * Created with no Looper while the activity is being constructed, so it runs messages on the
	 * main thread, where toasts and finish can be called.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == MSG_SUCESS){
				String result = (String) msg.obj;
				
				// Any exception while parsing or handling the reply is caught and dropped, and the
				// screen stays as it was.
				try{
					Gson gson = new Gson();
					LoginJson json = gson.fromJson(result, LoginJson.class);
					if (json.isSucess()){
						AppToastUtils.showToast(json.msg);
						
						UserAccount account = new UserAccount();
						account.saveUserid(json.user_id);
						
						Intent intent = new Intent();
						intent.putExtra("userid", json.user_id);
						
						setResult(RESULT_OK, intent);
						
						finish();
					}else{
						AppToastUtils.showToast(json.msg);
					}
				}catch (Exception e){}
			}
		};
	};

	public void onBackViewClick(View v){
		finish();
	}
}
