/*
 * Wraps each server call in a form-encoded POST to the base URL from the app's string resources
 * plus a fixed path. Every public request method only names the path and the alternating field
 * names and values. post then starts a new thread that encodes the body, sends it and reads the
 * reply through readBody. The result is handed to the listener on the main looper, where success
 * means only that a body came back with status 200; whether the server accepted the request is
 * left to the caller to read from that body.
 */
package com.galvetor.http;

import android.os.Handler;
import android.os.Looper;

import com.galvetor.jfr.MyApplication;
import com.galvetor.jfr.R;
import com.galvetor.work.Works;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 商城服务器接口：每个请求在后台线程以表单POST发送，结果在主线程交给监听器 */
public class HttpClient {

	public interface HttpRequestListener {
		/**
		 * sucess is true exactly when result is non-null; on failure result is null.
		 */
		void onReceiveHttpRequestResult(boolean sucess, String result);
	}

	public void reqLogin(String tel, String pwd, HttpRequestListener l) {
		post("/User/login", l, "tel", tel, "password", pwd);
	}

	public void reqSendVerifyCode(String tel, HttpRequestListener l) {
		post("/User/sendCode", l, "tel", tel);
	}

	public void reqRegister(String tel, String pwd, String verifycode, HttpRequestListener l) {
		post("/User/register", l, "tel", tel, "password", pwd, "code", verifycode);
	}

	public void changePwd(String tel, String pwd, String verifycode, HttpRequestListener l) {
		post("/User/changePwd", l, "tel", tel, "password", pwd, "code", verifycode);
	}

	public void readHomePagePicInfo(String userid, HttpRequestListener l) {
		post("/Index/home", l, "user_id", userid);
	}

	public void reqGoodsType(String userid, String productId, HttpRequestListener l) {
		post("/Goods/styles", l, "user_id", userid, "img_type", productId);
	}

	public void reqAddGoods(String userid, String workname, String addTime, String productId, HttpRequestListener l) {
		post("/Goods/add", l, "user_id", userid, "name", workname, "time", addTime, "img_type", productId);
	}

	public void reqGoodsList(String userid, String page, HttpRequestListener l) {
		post("/Goods/list", l, "user_id", userid, "page", page);
	}

	public void reqDeleteGoods(String userid, String goodsId, HttpRequestListener l) {
		post("/Goods/delete", l, "user_id", userid, "goods_id", goodsId);
	}

	public void reqAddressList(String userid, HttpRequestListener l) {
		post("/Address/list", l, "user_id", userid);
	}

	public void reqAddAddress(String userid, String name, String phone, String address, String areaId, HttpRequestListener l) {
		post("/Address/add", l, "user_id", userid, "name", name, "phone", phone, "address", address, "area_id", areaId);
	}

	public void reqEditAddress(String userid, String name, String phone, String address, String areaId, String addressId, HttpRequestListener l) {
		post("/Address/edit", l, "user_id", userid, "name", name, "phone", phone, "address", address, "area_id", areaId,
				"address_id", addressId);
	}

	public void reqDeleteAddress(String userid, String addressId, HttpRequestListener l) {
		post("/Address/delete", l, "user_id", userid, "address_id", addressId);
	}

	public void reqChangeDefaultAddr(String userid, String addressId, HttpRequestListener l) {
		post("/Address/setDefault", l, "user_id", userid, "address_id", addressId);
	}

	public void reqGetDefaultAddress(String userid, HttpRequestListener l) {
		post("/Address/getDefault", l, "user_id", userid);
	}

	public void reqProviceCityVersion(String userid, HttpRequestListener l) {
		post("/Region/version", l, "user_id", userid);
	}

	/** all为"1"时返回regionId下的整棵地区树，否则只返回下一级 */
	public void reqProviceCityList(String regionId, String all, HttpRequestListener l) {
		post("/Region/list", l, "region_id", regionId, "all", all);
	}

	/** 每个作品的goods_id和份数以逗号分隔，按顺序对应 */
	public void reqAddOrder(String userid, String status, String totalprice, String payid, Works[] works, String addressid,
			HttpRequestListener l) {
		// Builds the two lists in the same order, so works with goods ids 12 and 15 and counts 2
		// and 1 give goods_id=12,15 and num=2,1; an empty array sends both as empty strings.
		StringBuilder ids = new StringBuilder(), nums = new StringBuilder();
		for (Works w : works) {
			ids.append(ids.length() > 0 ? "," : "").append(w.goods_id);
			nums.append(nums.length() > 0 ? "," : "").append(w.orders);
		}
		post("/Order/add", l, "user_id", userid, "status", status, "price", totalprice, "pay_id", payid, "goods_id",
				ids.toString(), "num", nums.toString(), "address_id", addressid);
	}

	public void reqOrderList(String userid, String page, HttpRequestListener l) {
		post("/Order/list", l, "user_id", userid, "page", page);
	}

	public void reqDeleteOrder(String userid, String orderId, HttpRequestListener l) {
		post("/Order/delete", l, "user_id", userid, "order_id", orderId);
	}

	static String baseUrl() {
		// Read on whichever thread calls it, which for post is the caller's thread before the
		// worker starts.
		return MyApplication.getInstance().getString(R.string.url);
	}

	static String readBody(HttpURLConnection conn) throws Exception {
		// A non-200 status becomes an exception, so callers treat it the same as a network
		// failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new Exception("HTTP " + conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Collects every chunk first and decodes once as UTF-8, so a multibyte character split
		// across two buffers stays intact.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** kv：参数名与值交替；null值按空串发送 */
	private void post(final String path, final HttpRequestListener l, final String... kv) {
		// The URL is fixed here, before the thread starts.
		final String url = baseUrl() + path;
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					StringBuilder body = new StringBuilder();
					// Only values are URL-encoded and names are appended as given, so kv
					// {"tel","1","password","a b"} gives "tel=1&password=a+b".
					for (int i = 0; i < kv.length; i += 2) {
						body.append(i > 0 ? "&" : "").append(kv[i]).append('=')
								.append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
					}
					// Timeouts of 10 s to connect and 20 s per read bound how long the worker
					// thread can hang.
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					result = readBody(conn);
					conn.disconnect();
				} catch (Exception e) {
				}
				// 结果交回主线程，调用方在回调里改动列表数据
				final String reply = result;
				// With no listener the request is still sent and its reply is dropped.
				if (l != null)
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// A null reply, from any exception or a non-200 status, arrives as
							// sucess false with a null result.
							l.onReceiveHttpRequestResult(reply != null, reply);
						}
					});
			}
		}.start();
	}
}
