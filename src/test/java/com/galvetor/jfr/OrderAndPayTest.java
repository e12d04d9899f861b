/*
 * Follows a work from its preview through picture upload, order confirmation and payment, checking
 * each step against what the stub shop server stores, read back with post. Most tests first make a
 * logged-in user and a processed Works with the helpers at the end. Those helpers rebuild the
 * state the earlier screens would leave: cached home data, processed photos and an uploaded goods
 * entry. One test reroutes the app's traffic through a local proxy that refuses uploads, then
 * restores http.proxyPort. The payment test sets PayDemoActivity's paid flag and clears it in a
 * finally block.
 */
package com.galvetor.jfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.PayDemoActivity;
import com.galvetor.AlertDialog.LoginNoticeDialog;
import com.galvetor.Image.ImageViewProcess;
import com.galvetor.fragment.OrderListFramentLayout;
import com.galvetor.homeimg.HomeImgManager;
import com.galvetor.work.Works;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class OrderAndPayTest extends ShopTestBase {

	/** Job 7: order from the frame preview, logged out then logged in. */
	@Test
	public void orderUploadsTheWorkAndOpensTheOrder() throws Exception {
		PhotoFrameActivity preview = framePreview();
		preview.findViewById(R.id.btn_order).performClick();
		// Logged out, ordering only shows the login dialog; once a user exists, the same button
		// uploads and starts SumbitOrderActivity.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginNoticeDialog && login.isShowing());
		login.dismiss();

		String uid = loggedInUser("13900000701");
		preview.findViewById(R.id.btn_order).performClick();
		Intent started = waitForStart(preview);
		assertEquals(SumbitOrderActivity.class.getName(), started.getComponent().getClassName());
		// The upload dialog's text ends in done/total, here 1/1 for the frame's single photo.
		assertEquals(preview.getString(R.string.notice_onupload) + "1/1",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progressinfo)).getText().toString());
		Works work = (Works) started.getParcelableArrayExtra("work")[0];
		// The user's newest goods entry is the one the work was given, with img_type "3" and the
		// one uploaded picture.
		JSONObject goods = post("/Goods/list", "user_id", uid, "page", "1").getJSONArray("list").getJSONObject(0);
		assertEquals(goods.getString("id"), work.goods_id);
		assertEquals("3", goods.getString("img_type"));
		assertEquals(1, goods.getJSONArray("imgList").length());
	}

	/** Every picture of a calendar is uploaded, each in its own place, with the progress counting them all. */
	@Test
	public void calendarOrderUploadsEveryPicture() throws Exception {
		homeLoaded();
		String uid = loggedInUser("13900000703");
		addPhotos(13, 800, 600);
		Works work = new Works();
		work.userid = uid;
		work.workname = "我的台历";
		work.productname = Works.style_calendar;
		work.price = "68.00";
		work.product_id = "1";
		work.filepaths = gallery.toArray(new String[0]);
		// The photos are processed first, as the pick screen does before opening the preview.
		CalendarActivity preview = Robolectric.buildActivity(CalendarActivity.class, new Intent().putExtra("work", processed(work))).setup().get();
		preview.findViewById(R.id.tv_order).performClick();
		assertEquals(SumbitOrderActivity.class.getName(), waitForStart(preview).getComponent().getClassName());
		assertEquals(preview.getString(R.string.notice_onupload) + "13/13",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progressinfo)).getText().toString());
		JSONArray pics = post("/Goods/list", "user_id", uid, "page", "1").getJSONArray("list").getJSONObject(0).getJSONArray("imgList");
		assertEquals(13, pics.length());
		Set<String> files = new HashSet<String>();
		// Each picture's sort must equal its index. The downloaded bytes go into the set as
		// Arrays.toString text, because byte arrays compare by identity. Thirteen distinct entries
		// mean no picture was sent in place of another.
		for (int i = 0; i < 13; i++) {
			assertEquals(i + "", pics.getJSONObject(i).getString("sort"));
			files.add(Arrays.toString(download(pics.getJSONObject(i).getString("path"))));
		}
		assertEquals(13, files.size());
	}

	/** A refused upload shows its notice and opens nothing; ordering again uploads anew. */
	@Test
	public void refusedUploadShowsItsNoticeAndCanBeRetried() throws Exception {
		PhotoFrameActivity preview = framePreview();
		String uid = loggedInUser("13900000702");
		// From here the app talks to the refusing proxy; the finally stops it and points
		// http.proxyPort back at the server even if the toast never appears.
		HttpServer proxy = uploadRefusingProxy();
		try {
			preview.findViewById(R.id.btn_order).performClick();
			waitForToast(preview.getString(R.string.notice_img_upload_failed));
		} finally {
			proxy.stop(0);
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		// The refused upload starts nothing and closes the progress dialog.
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The retry creates a second goods entry instead of reusing the first: the newest holds
		// the one picture and the work's goods_id, while the older one stays without pictures.
		preview.findViewById(R.id.btn_order).performClick();
		Works work = (Works) waitForStart(preview).getParcelableArrayExtra("work")[0];
		JSONArray goods = post("/Goods/list", "user_id", uid, "page", "1").getJSONArray("list");
		assertEquals(2, goods.length());
		assertEquals(work.goods_id, goods.getJSONObject(0).getString("id"));
		assertEquals(1, goods.getJSONObject(0).getJSONArray("imgList").length());
		assertEquals(0, goods.getJSONObject(1).getJSONArray("imgList").length());
	}

	/** Job 9: default address from the server, counts and total, another address picked, buy. */
	@Test
	public void confirmOrderCountsAndPicksAnotherAddress() throws Exception {
		String uid = loggedInUser("13900000901");
		// The first address becomes the server default; only the second one's id is kept, for
		// checking the later pick.
		address(uid, "张三");
		String office = address(uid, "李四");
		SumbitOrderActivity order = Robolectric.buildActivity(SumbitOrderActivity.class,
				new Intent().putExtra("work", new Works[] { uploadedWork(uid) })).setup().get();
		View row = row(order);
		waitFor(textIs(row, R.id.tv_addressee, "张三"));
		// Two adds from 1 make 3, so the total is 3 × 48.00 = 144.0. Three reduces then stop at 1,
		// giving 48.0, so the count never drops below one.
		row.findViewById(R.id.imv_order_add).performClick();
		row.findViewById(R.id.imv_order_add).performClick();
		waitFor(textIs(row, R.id.tv_orders, "3"));
		assertEquals("144.0", text(order.getWindow().getDecorView(), R.id.tv_total_price));
		for (int i = 0; i < 3; i++)
			row.findViewById(R.id.imv_order_reduce).performClick();
		waitFor(textIs(row, R.id.tv_orders, "1"));
		assertEquals("48.0", text(order.getWindow().getDecorView(), R.id.tv_total_price));

		row.findViewById(R.id.view_addr).performClick();
		// The address row asks AddressListActivity for a result, marked by the boolean extra
		// "result".
		Intent pick = waitForStart(order);
		assertTrue(pick.getBooleanExtra("result", false));
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lsv_address)).getRefreshableView();
		waitFor(childCount(rows, 2));
		// Row 1 is "李四"; the list finishes, and its result is fed back so the order row shows that
		// name.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		assertTrue(list.isFinishing());
		shadowOf(order).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor(textIs(row(order), R.id.tv_addressee, "李四"));

		tap(order, "提交订单");
		Intent pay = waitForStart(order);
		// Submitting starts the pay screen with the picked address's id.
		assertEquals(AplayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(office, pay.getStringExtra("addressid"));
	}

	/** With no default address on the server, the one the user then adds in the address list is used. */
	@Test
	public void buyUsesTheAddressStoredWhileTheServerHadNoDefault() throws Exception {
		String uid = loggedInUser("13900000902");
		ActivityController<SumbitOrderActivity> controller = Robolectric.buildActivity(SumbitOrderActivity.class,
				new Intent().putExtra("work", new Works[] { uploadedWork(uid) })).setup();
		SumbitOrderActivity order = controller.get();
		// With no default address the screen toasts, and submit starts nothing.
		waitForToast(order.getString(R.string.notice_no_default_addr));
		tap(order, "提交订单");
		assertNull(shadowOf(order).getNextStartedActivity());

		row(order).findViewById(R.id.view_addr).performClick();
		Intent pick = waitForStart(order);
		// The order screen is paused and stopped while the list is open, so the restart below is
		// what brings it back, as when the user returns.
		controller.pause().stop();
		String home = address(uid, "张三"); // as the list's add screen does
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lsv_address)).getRefreshableView();
		waitFor(childCount(rows, 1));
		tap(list, "返回");
		// The list is left with back, so the result is a plain cancel carrying no address; only
		// the restart's reload can bring "张三" in.
		shadowOf(order).receiveResult(pick, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		waitFor(textIs(row(order), R.id.tv_addressee, "张三"));
		tap(order, "提交订单");
		assertEquals(home, waitForStart(order).getStringExtra("addressid"));
	}

	/** Job 10: the order is created, the unpaid answer keeps the screen, a paid one ends on the orders tab. */
	@Test
	public void payCreatesTheOrderAndOnlyAPaidAnswerSucceeds() throws Exception {
		String uid = loggedInUser("13900001001");
		Works work = uploadedWork(uid);
		// Two copies at 48.00 make an order price of 96.00.
		work.orders = 2;
		// With an address id of "0", paying only toasts and starts nothing.
		AplayActivity refused = aplay(work, "0");
		tap(refused, "确认支付");
		waitForToast("请选择收货地址");
		assertNull(shadowOf(refused).getNextStartedActivity());

		AplayActivity aplay = aplay(work, address(uid, "王五"));
		tap(aplay, "确认支付");
		Intent unpaid = waitForStart(aplay);
		// The first payment creates exactly one order, unpaid (status "0"), and hands its id to
		// the payment screen.
		JSONArray orders = post("/Order/list", "user_id", uid, "page", "1").getJSONArray("list");
		assertEquals(1, orders.length());
		assertEquals(orders.getJSONObject(0).getString("id"), unpaid.getStringExtra("orderid"));
		assertEquals("0", orders.getJSONObject(0).getString("status"));
		assertEquals("96.00", orders.getJSONObject(0).getString("price"));
		// With the paid flag off, the payment screen cancels, toasts that the order is unfinished
		// and starts nothing; the cancel keeps the pay screen open for another try.
		PayDemoActivity payment = Robolectric.buildActivity(PayDemoActivity.class, unpaid).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertEquals("订单" + unpaid.getStringExtra("orderid") + "支付未完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(payment).getNextStartedActivity());
		shadowOf(aplay).receiveResult(unpaid, Activity.RESULT_CANCELED, null);
		assertFalse(aplay.isFinishing());

		// The flag is static, so it is cleared in the finally to keep other tests on the unpaid
		// path.
		PayDemoActivity.setPaidForTest(true);
		try {
			tap(aplay, "确认支付");
			Intent paid = waitForStart(aplay);
			// A second try reuses the same order id, and afterwards the server still holds only
			// one order.
			assertEquals(unpaid.getStringExtra("orderid"), paid.getStringExtra("orderid"));
			payment = Robolectric.buildActivity(PayDemoActivity.class, paid).setup().get();
			// Feeding the payment's result back finishes the pay screen. The success screen's
			// view-orders button then opens the main screen with showview "order", which shows the
			// order list.
			shadowOf(aplay).receiveResult(paid, shadowOf(payment).getResultCode(), null);
			assertTrue(aplay.isFinishing());
			AplaySucessActivity success = nextStarted(payment, AplaySucessActivity.class);
			tap(success, "查看订单");
			Intent tab = waitForStart(success);
			assertEquals("order", tab.getStringExtra("showview"));
			JfrMainActivity main = Robolectric.buildActivity(JfrMainActivity.class, tab).setup().get();
			assertTrue(main.getFragmentManager().findFragmentById(R.id.framelayout_homepage) instanceof OrderListFramentLayout);
		} finally {
			PayDemoActivity.setPaidForTest(false);
		}
		assertEquals(1, post("/Order/list", "user_id", uid, "page", "1").getJSONArray("list").length());

		AplayActivity wx = aplay(work, address(uid, "赵六"));
		// Choosing the other payment row sends payid "2".
		tap(wx, "微信支付");
		tap(wx, "确认支付");
		assertEquals("2", waitForStart(wx).getStringExtra("payid"));
	}

	/** The frame preview, as PhotoActivity opens it for one gallery photo. */
	private PhotoFrameActivity framePreview() throws Exception {
		// Uses one 800x800 photo, style 1 at 48.00 and product id 3; no userid is set on the work.
		homeLoaded();
		addPhotos(1, 800, 800);
		Works work = new Works();
		work.workname = "我的相框";
		work.productname = Works.style_photoframe;
		work.productStyle = MyApplication.getInstance().getString(R.string.photo_frame_style1);
		work.price = "48.00";
		work.product_id = "3";
		work.filepaths = new String[] { gallery.get(0) };
		return Robolectric.buildActivity(PhotoFrameActivity.class, new Intent().putExtra("work", processed(work))).setup().get();
	}

	/** The user came through the home page, which cached the product list. */
	private static void homeLoaded() throws Exception {
		// No listener is given, so readiness is found by polling iniPic on a new manager until the
		// stored data reads back.
		new HomeImgManager().updatePicInfo(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new HomeImgManager().iniPic();
			}
		});
	}

	/** Runs ImageViewProcess on the work's photos, as PhotoActivity does before the preview. */
	private static Works processed(Works work) throws Exception {
		// A one-element array lets the anonymous listener set a flag the enclosing method reads; a
		// plain local boolean could not be assigned from inside it.
		final boolean[] over = new boolean[1];
		new ImageViewProcess().processImage(work, new ImageViewProcess.ProcessListener() {
			// A failure leaves the flag false, so it never ends the wait below.
			public void onProcessFailed() {
			}

			public void onProcessOver() {
				over[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return over[0];
			}
		});
		return work;
	}

	private static byte[] download(String path) throws Exception {
		// Relative picture paths from the server's imgList are resolved against the shop host.
		InputStream in = new URL("http://shop.example/" + path).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	/** A frame work the user has uploaded, as the preview hands it to SumbitOrderActivity. */
	private Works uploadedWork(String uid) throws Exception {
		addPhotos(1, 800, 800);
		Works work = new Works();
		work.userid = uid;
		work.workname = "我的相框";
		work.productname = Works.style_photoframe;
		work.price = "48.00";
		work.product_id = "3";
		work.filepaths = new String[] { gallery.get(0) };
		// The goods entry is created straight through the API with an empty time, so the work
		// reaches the order screen already holding a goods_id.
		work.goods_id = post("/Goods/add", "user_id", uid, "name", work.workname, "time", "", "img_type", "3").getString("goods_id");
		return work;
	}

	/** Adds an address on the server (the first one is the default); returns its id. */
	private static String address(String uid, String name) throws Exception {
		// Every address uses the same phone, street and area; only the name differs.
		post("/Address/add", "user_id", uid, "name", name, "phone", "13812345678", "address", "科技路1号", "area_id", "4");
		JSONArray list = post("/Address/list", "user_id", uid).getJSONArray("list");
		// The newest address is taken as the list's last entry, which relies on the server listing
		// addresses in the order they were added.
		return list.getJSONObject(list.length() - 1).getString("id");
	}

	private static AplayActivity aplay(Works work, String addressid) {
		// AplayActivity reads its works under "works", not "work", together with the address id.
		return Robolectric.buildActivity(AplayActivity.class,
				new Intent().putExtra("works", new Works[] { work }).putExtra("addressid", addressid)).setup().get();
	}

	private static View row(SumbitOrderActivity order) {
		// One 16 ms frame of idle time lets the list lay out its rows before the first is read;
		// getChildAt gives null if the list is still empty.
		shadowOf(order.getMainLooper()).idleFor(Duration.ofMillis(16));
		return ((ListView) order.findViewById(R.id.lsv_works)).getChildAt(0);
	}

	/** Whether the screen shows the text once the next frame is drawn (list rows change only then). */
	private static Callable<Boolean> textIs(final View parent, final int id, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Idling inside the condition moves the looper on at every poll, so a rebound row
				// gets its frame before it is read.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				return value.equals(text(parent, id));
			}
		};
	}

	private static Callable<Boolean> childCount(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				return list.getChildCount() == count;
			}
		};
	}

	/** Points the app at a proxy that passes every call on to the shop but refuses picture uploads. */
	private static HttpServer uploadRefusingProxy() throws IOException {
		// Port 0 lets the system pick a free port, which is read back when the property is set.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] reply = "{\"code\":\"400\",\"msg\":\"上传失败\"}".getBytes("UTF-8");
				// Uploads get the refusal body with HTTP 200, so the failure shows only in the
				// JSON code; every other path is forwarded.
				if (!ex.getRequestURI().getPath().endsWith("/Goods/upload")) {
					// Forwarding goes straight to the server with NO_PROXY, because http.proxyPort
					// now points at this proxy and would loop back into it. setDoOutput makes the
					// call a POST, and the body and Content-Type are copied unchanged.
					HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
							+ ex.getRequestURI().getRawPath()).openConnection(Proxy.NO_PROXY);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
					conn.getOutputStream().write(ex.getRequestBody().readAllBytes());
					reply = conn.getInputStream().readAllBytes();
				}
				// The length given is that of the reply actually sent, whether forwarded or
				// refused.
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		proxy.start();
		// Set only after start, so no app call is pointed at a port that is not listening yet.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		return proxy;
	}
}
