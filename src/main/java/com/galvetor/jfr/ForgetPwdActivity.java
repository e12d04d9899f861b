/*
 * Resets a password in two server steps. onGetVerifyCodeClick asks the server to send a code to
 * the typed phone number, starts a 30-second button countdown and, on a success response, stores
 * the response msg in verifycode. onFoundPwdCLick then checks the fields in order and calls
 * reqGetPwd only when the typed code equals that stored value. Both requests hide the progress
 * dialog in their listener and toast the result.
 */
package com.galvetor.jfr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.galvetor.http.HttpClient;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.utils.AppToastUtils;
import com.galvetor.view.TimerButton;

public class ForgetPwdActivity extends YYActivity
{
	private EditText edt_tel, edt_verfiy, edt_pwd, edt_repwd;
	private TimerButton btn_verify;
	/**
	 * Null until a send-code request succeeds, so the reset is refused with a verify-error toast
	 * until then.
	 */
	private String verifycode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		edt_tel = (EditText) findViewById(R.id.edt_tel);
		edt_verfiy = (EditText) findViewById(R.id.edt_verificode);
		edt_pwd = (EditText) findViewById(R.id.edt_newpassword);
		edt_repwd = (EditText) findViewById(R.id.edt_renewpassword);
		btn_verify = (TimerButton) findViewById(R.id.btn_getverificode);
	}

	public void onBackViewClick(View v)
	{
		finish();
	}

	public void onClearTelClick(View v)
	{
		edt_tel.setText("");
	}

	public void onClearPwdClick(View v)
	{
		edt_pwd.setText("");
	}

	public void onClearRePwdClick(View v)
	{
		edt_repwd.setText("");
	}

	/**
	 * Checks run in order: phone, code, code match, new password, repeat equal to password. The
	 * first failure shows its toast and stops.
	 */
	public void onFoundPwdCLick(View v)
	{
		String tel = edt_tel.getText().toString();
		if (TextUtils.isEmpty(tel))
		{
			AppToastUtils.showToast(getString(R.string.notice_tel_empty));
		}
		else
		{
			String verify = edt_verfiy.getText().toString();
			if (TextUtils.isEmpty(verify))
			{
				AppToastUtils.showToast(getString(R.string.notice_verify_empty));
			}
			else
			{
				if (verifycode != null && verify.equals(verifycode))
				{
					String pwd = edt_pwd.getText().toString();
					if (TextUtils.isEmpty(pwd))
					{
						AppToastUtils
								.showToast(getString(R.string.notice_pwd_empty));
					}
					else
					{
						String repwd = edt_repwd.getText().toString();
						// An empty repeat and a mismatched repeat both get the same "different"
						// toast.
						if (TextUtils.isEmpty(repwd) || !repwd.equals(pwd))
						{
							AppToastUtils
									.showToast(getString(R.string.notice_pwd_differente));
						}
						else
						{
							reqGetPwd(tel, pwd, verify);
						}

					}

				}
				else
				{
					AppToastUtils
							.showToast(getString(R.string.notice_verify_error));
				}
			}
		}

	}

	/**
	 * Only a parsed success response returns early with the server message. HTTP failure, a parse
	 * exception and a non-success response all fall through to the reset-failed toast.
	 */
	private void reqGetPwd(String tel, String pwd, String verifycode)
	{
		showProgressDialog();
		HttpClient client = new HttpClient();
		client.changePwd(tel, pwd, verifycode, new HttpClient.HttpRequestListener()
		{

			@Override
			public void onReceiveHttpRequestResult(boolean sucess, String result)
			{
				hideProgressDialog();
				if (sucess)
				{
					try
					{
						Gson gson = new Gson();
						HTTPBasicJson json = gson.fromJson(result,
								HTTPBasicJson.class);
						if (json.isSucess())
						{
							AppToastUtils.showToast(json.msg);
							return;
						}
					}
					catch (Exception e)
					{
					}
				}

				AppToastUtils
						.showToast(getString(R.string.notice_reset_pwd_failed));
			}
		});
	}

	public void onGetVerifyCodeClick(View v)
	{
		String tel = edt_tel.getText().toString();
		if (TextUtils.isEmpty(tel))
		{
			AppToastUtils.showToast(getString(R.string.notice_tel_empty));
		}
		else
		{
			showProgressDialog();
			// The countdown starts before the request and does not depend on the request's
			// outcome.
			btn_verify.waitSeconds(30);
			HttpClient client = new HttpClient();
			client.reqSendVerifyCode(tel, new HttpClient.HttpRequestListener()
			{

				@Override
				public void onReceiveHttpRequestResult(boolean sucess,
						String result)
				{
					hideProgressDialog();
					if (sucess)
					{
						try
						{
							Gson gson = new Gson();
							HTTPBasicJson json = gson.fromJson(result,
									HTTPBasicJson.class);
							if (json.isSucess())
							{
								verifycode = json.msg;
								AppToastUtils
										.showToast(getString(R.string.notice_verify_send));
								return;
							}
						}
						catch (Exception e)
						{
						}
					}

					AppToastUtils
							.showToast(getString(R.string.notice_verify_send_failed));
				}
			});
		}
	}
}
