/*
 * Tests the launcher's works and orders tabs against the shared stub server. Each test registers a
 * fresh user by its own phone number and seeds goods, addresses and orders straight through post.
 * It then opens a tab and drives the lists with clicks and drags, polling adapter sizes through
 * the count and groups callables. Results are checked both on screen and by querying the server
 * with post again. The work helper also uploads a solid-colour picture through the app's own
 * uploader, so later screens can be checked by pixel colour.
 */
package com.galvetor.jfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.PayDemoActivity;
import com.galvetor.http.FileImageUpload;
import com.galvetor.utils.FileUtils;
import com.galvetor.work.Works;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class WorksAndOrdersTest extends ShopTestBase {

	@Test
	public void worksTabPagesToTheEndAndBuysTheChecked() throws Exception {
		// The server is started once and shared by every test class, so each test uses its own
		// phone number to get a new user.
		String uid = loggedInUser("13900001401");
		// Seven goods of img_type 2; the list shows them newest first, so the first row is 作品7.
		for (int i = 1; i <= 7; i++)
			post("/Goods/add", "user_id", uid, "name", "作品" + i, "img_type", "2");
		JfrMainActivity main = tab(R.id.tv_works);
		final PullToRefreshListView lsv = (PullToRefreshListView) main.findViewById(R.id.lsv);
		ListView list = lsv.getRefreshableView();
		// The first page holds five rows; the other two come only with a pull-up.
		waitFor(count(list, 5));
		assertEquals("作品7", text(list.getChildAt(0), R.id.tv_order_name));
		assertEquals("相册", text(list.getChildAt(0), R.id.tv_type_name));
		assertEquals("20P", text(list.getChildAt(0), R.id.tv_order_photos));
		// a pull-up that fails loads that page on the next pull
		String port = serverDown();
		pullUp(lsv);
		// The footer hides once the failed load has ended, which marks the request as over before
		// the port is restored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !lsv.isFooterShow();
			}
		});
		// Sets back the port that serverDown saved, so the next pull reaches the server.
		System.setProperty("http.proxyPort", port);
		pullUp(lsv);
		waitFor(count(list, 7));
		// With all seven loaded, a third pull finds nothing more: the footer shows the end text
		// and the count stays 7.
		pullUp(lsv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return footer(lsv).contains("数据加载完毕");
			}
		});
		assertEquals(7, list.getAdapter().getCount());

		// Select-all checks every row; unchecking one row must then clear select-all.
		CheckBox all = (CheckBox) main.findViewById(R.id.checkbox_selectall);
		all.performClick();
		shadowOf(main.getMainLooper()).idle();
		View row = list.getChildAt(0);
		CheckBox one = (CheckBox) row.findViewById(R.id.checkbox);
		assertTrue(one.isChecked());
		one.performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(!all.isChecked());
		main.findViewById(R.id.btn_buywork).performClick();
		// nextStarted fails unless the next started activity is SumbitOrderActivity; the chosen
		// works arrive as a Parcelable array under "work".
		SumbitOrderActivity order = nextStarted(main, SumbitOrderActivity.class);
		Parcelable[] works = order.getIntent().getParcelableArrayExtra("work");
		assertEquals(6, works.length);
		// The unchecked first row's work is not among the six.
		for (Parcelable w : works)
			assertTrue(!((Works) w).workname.equals(text(row, R.id.tv_order_name)));
		// Lets the order screen bind its list before its first row is read.
		shadowOf(order.getMainLooper()).idle();
		assertEquals("相册", text(((ListView) order.findViewById(R.id.lsv_works)).getChildAt(0), R.id.tv_product_name));
	}

	@Test
	public void listTabsLeftWhileLoadingCloseTheirProgressAndLoadAgainOnReturn() throws Exception {
		String uid = loggedInUser("13900001404");
		// One order, so the orders tab has exactly one group to load when it is shown again.
		order(uid, address(uid), work(uid, "作品", "2", 0), "1");
		JfrMainActivity main = launchHome();
		synchronized (server) { // the server answers only once the user has left both tabs
			// Visits works, then orders, then self, idling after each switch so each tab's load is
			// started before it is left.
			for (int label : new int[] { R.id.tv_works, R.id.tv_order, R.id.tv_self }) {
				LaunchTest.tab(main, label);
				shadowOf(main.getMainLooper()).idle();
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(!d.isShowing());
		// Returns to the orders tab, which must load its one order again.
		LaunchTest.tab(main, R.id.tv_order); // its replies come after the works tab's
		shadowOf(main.getMainLooper()).idle();
		waitFor(groups(((PullToRefreshExpandableListView) main.findViewById(R.id.lsv_order)).getRefreshableView(), 1));
	}

	@Test
	public void aWorkIsDeletedOnlyAfterItsRowIsSwipedOpen() throws Exception {
		String uid = loggedInUser("13900001402");
		post("/Goods/add", "user_id", uid, "name", "旧作", "img_type", "1");
		post("/Goods/add", "user_id", uid, "name", "新作", "img_type", "3");
		JfrMainActivity main = tab(R.id.tv_works);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lsv)).getRefreshableView();
		waitFor(count(list, 2));
		View row = list.getChildAt(0);
		row.findViewById(R.id.btn_delete).performClick(); // still hidden under the row
		shadowOf(main.getMainLooper()).idle();
		// The click on the hidden button deletes nothing: the server still lists both goods.
		assertEquals(2, post("/Goods/list", "user_id", uid).getJSONArray("list").length());

		// Drags left by a third of the list's width at the first row's middle, idling between
		// events so the row follows the finger open.
		drag(list, list.getWidth() / 2, row.getHeight() / 2, -list.getWidth() / 3, 0, true);
		shadowOf(main.getMainLooper()).idle();
		row.findViewById(R.id.btn_delete).performClick();
		// The first row was the newer work, 新作, so after the delete only 旧作 is left on screen and
		// on the server.
		waitFor(count(list, 1));
		assertEquals("旧作", text(list.getChildAt(0), R.id.tv_order_name));
		assertEquals("旧作", post("/Goods/list", "user_id", uid).getJSONArray("list").getJSONObject(0).getString("name"));
	}

	@Test
	public void tappingAWorkDownloadsItsPicturesIntoAViewOnlyPreview() throws Exception {
		String uid = loggedInUser("13900001403");
		// Colour 0 means no picture is uploaded for this work.
		work(uid, "空相框", "3", 0);
		JfrMainActivity main = tab(R.id.tv_works);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lsv)).getRefreshableView();
		waitFor(count(list, 1));
		// This class's tap: a zero-length drag on the row's centre, not performClick.
		tap(list, list.getChildAt(0));
		// Without pictures the tap only shows a toast and starts no activity.
		assertEquals("作品图片错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		String id = work(uid, "红相框", "3", Color.RED);
		PullToRefreshListView lsv = (PullToRefreshListView) main.findViewById(R.id.lsv);
		// Dragging down from near the top refreshes the list, which brings the new work in as the
		// first row.
		drag(lsv, lsv.getWidth() / 2, 20, 0, lsv.getHeight() / 3, true); // pull down: refresh
		waitFor(count(list, 2));
		tap(list, list.getChildAt(0));
		PhotoFrameActivity preview = nextStarted(main, PhotoFrameActivity.class);
		assertEquals(id, ((Works) preview.getIntent().getParcelableExtra("work")).goods_id);
		// The preview is view-only, so its order button is gone.
		assertEquals(View.GONE, preview.findViewById(R.id.btn_order).getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imv_photo_frame_style1)).getDrawable()).getBitmap();
		// The centre pixel must be strongly red, which shows the uploaded picture was fetched and
		// drawn; JPEG compression rules out an exact match.
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
	}

	@Test
	public void ordersTabPagesOrdersWithTheirStatusAndTotals() throws Exception {
		String uid = loggedInUser("13900001501");
		String addr = address(uid), frame = work(uid, "红相框", "3", Color.RED), album = work(uid, "相册一", "2", 0);
		// The first order holds two works with counts 2 and 1. Four single-frame orders follow,
		// then a sixth that is paid, so there are six orders, newest first.
		order(uid, addr, frame + "," + album, "2,1");
		for (int i = 0; i < 4; i++)
			order(uid, addr, frame, "1");
		post("/Order/pay", "user_id", uid, "order_id", order(uid, addr, frame, "1"));
		JfrMainActivity main = tab(R.id.tv_order);
		final PullToRefreshExpandableListView lsv = (PullToRefreshExpandableListView) main.findViewById(R.id.lsv_order);
		ExpandableListView list = lsv.getRefreshableView();
		// A page holds five orders, so the oldest one needs a pull-up.
		waitFor(groups(list, 5));
		// Rows alternate: each order's group row shows its status and the child row after it shows
		// its pay button and total. The newest order, the paid one, hides its button.
		assertEquals("支付成功", text(list.getChildAt(0), R.id.tv_order_status));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_pay).getVisibility());
		assertEquals("未支付", text(list.getChildAt(2), R.id.tv_order_status));
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.btn_pay).getVisibility());
		// One frame totals 48.0. The oldest order's 194.0 then leaves 194 − 2 × 48 = 98 for the
		// album.
		assertEquals("合计：￥48.0", text(list.getChildAt(3), R.id.tv_totalprice));

		pullUp(lsv);
		waitFor(groups(list, 6));
		// Scrolling to the last row lays out the oldest order's two item rows as the last two
		// children.
		list.setSelection(list.getCount() - 1);
		shadowOf(main.getMainLooper()).idle();
		View frameRow = list.getChildAt(list.getChildCount() - 2), albumRow = list.getChildAt(list.getChildCount() - 1);
		assertEquals("x2", text(frameRow, R.id.tv_order_count));
		assertEquals("相框", text(frameRow, R.id.tv_product_name));
		assertEquals("相册一", text(albumRow, R.id.tv_workname));
		assertEquals("合计：￥194.0", text(albumRow, R.id.tv_totalprice));
		// A further pull finds no seventh order: the footer shows the end text and the group count
		// stays 6.
		pullUp(lsv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return footer(lsv).contains("数据加载完毕");
			}
		});
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void anUnpaidOrderStaysUnpaidThroughThePaymentAndIsCancelledOnlyOnConfirm() throws Exception {
		String uid = loggedInUser("13900001502");
		String addr = address(uid), frame = work(uid, "红相框", "3", 0);
		// Two unpaid orders; the newer one is listed first.
		String kept = order(uid, addr, frame, "1"), newest = order(uid, addr, frame, "1");
		JfrMainActivity main = tab(R.id.tv_order);
		ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.lsv_order)).getRefreshableView();
		waitFor(groups(list, 2));
		// Child row 1 is under the first group, the newest order.
		list.getChildAt(1).findViewById(R.id.btn_pay).performClick();
		Intent pay = waitForStart(main);
		assertEquals(newest, pay.getStringExtra("orderid"));
		// The payment activity, built from the captured intent, finishes at once with
		// RESULT_CANCELED and a toast, and the server keeps the order at status "0".
		PayDemoActivity payment = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		assertTrue(payment.isFinishing() && shadowOf(payment).getResultCode() == Activity.RESULT_CANCELED);
		assertEquals("订单" + newest + "支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0", post("/Order/list", "user_id", uid).getJSONArray("list").getJSONObject(0).getString("status"));

		list.getChildAt(1).findViewById(R.id.btn_cancel).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.notice_calcen_order), shadowOf(ask).getTitle());
		// The negative button leaves both orders on the server.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(2, post("/Order/list", "user_id", uid).getJSONArray("list").length());
		list.getChildAt(1).findViewById(R.id.btn_cancel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming cancels the newest order: the list reloads to one group, and the server keeps
		// only the older order.
		waitForToast("订单已取消");
		waitFor(groups(list, 1));
		JSONArray left = post("/Order/list", "user_id", uid).getJSONArray("list");
		assertEquals(1, left.length());
		assertEquals(kept, left.getJSONObject(0).getString("id"));
	}

	@Test
	public void anOrderOpensItsDetailAndItsPhotosLarge() throws Exception {
		String uid = loggedInUser("13900001503");
		String addr = address(uid), frame = work(uid, "红相框", "3", Color.RED), album = work(uid, "相册一", "2", 0);
		// One order of three frames and one album.
		order(uid, addr, frame + "," + album, "3,1");
		String sn = post("/Order/list", "user_id", uid).getJSONArray("list").getJSONObject(0).getString("order_sn");
		JfrMainActivity main = tab(R.id.tv_order);
		ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.lsv_order)).getRefreshableView();
		waitFor(groups(list, 1));
		// Row 1 is the order's frame item; row 2 is the album, which has no uploaded picture.
		list.performItemClick(list.getChildAt(1), 1, 0);
		OrderDetailActivity detail = nextStarted(main, OrderDetailActivity.class);
		assertEquals(main.getString(R.string.order_id) + sn, text(detail, R.id.tv_orderid));
		assertEquals("广东省深圳市南山区科技路1号", text(detail, R.id.tv_address));
		assertEquals("张三", text(detail, R.id.tv_addressee));
		assertEquals("相框", text(detail, R.id.tv_product_name));
		assertEquals("1P", text(detail, R.id.tv_order_photos));
		assertEquals("x3", text(detail, R.id.tv_order_count));
		// 144.0 is 3 × 48.0 for the three frames.
		assertEquals("144.0", text(detail, R.id.tv_total_price));
		assertEquals("未支付", text(detail, R.id.tv_order_status));

		// The icon opens the large viewer with one page, whose image must turn out to be the red
		// upload.
		detail.findViewById(R.id.imv_order_icon).performClick();
		final OrderPhotoVeiwLargeActivity large = nextStarted(detail, OrderPhotoVeiwLargeActivity.class);
		final ViewPager pager = (ViewPager) large.findViewById(R.id.view_pager_photo);
		assertEquals(1, pager.getAdapter().getCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) pager.getChildAt(0)).getDrawable();
				return d instanceof BitmapDrawable && Color.red(((BitmapDrawable) d).getBitmap().getPixel(0, 0)) > 200;
			}
		});

		// The album item's detail finishes at once with a toast, since that work has no pictures
		// on the server.
		list.performItemClick(list.getChildAt(2), 2, 0);
		OrderDetailActivity empty = nextStarted(main, OrderDetailActivity.class);
		assertTrue(empty.isFinishing());
		assertEquals("服务器相片目录错误", ShadowToast.getTextOfLatestToast());
	}

	/** A work of that product on the server, with one picture of that colour (uploaded as the app does) unless it is 0; returns its id. */
	private static String work(String uid, String name, String type, int color) throws Exception {
		// The reply's goods_id is the new work's id.
		String id = post("/Goods/add", "user_id", uid, "name", name, "img_type", type).getString("goods_id");
		if (color != 0) {
			Bitmap pic = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
			pic.eraseColor(color);
			// Writes the picture to the path FileUtils.getAlbumPicPath gives for "1", then hands
			// it to the app's FileImageUpload with this work's id and user.
			File file = new File(FileUtils.getAlbumPicPath("1"));
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			new FileImageUpload().uploadImg(null, name, 0, id, uid);
		}
		return id;
	}

	/** An address of the user on the server; returns its id. */
	private static String address(String uid) throws Exception {
		post("/Address/add", "user_id", uid, "name", "张三", "phone", "13800000000", "address", "科技路1号", "area_id", "4");
		// Takes the list's first entry as the new address, so each test calls this once for its
		// user.
		return post("/Address/list", "user_id", uid).getJSONArray("list").getJSONObject(0).getString("id");
	}

	/** An unpaid order of those works (ids and counts joined by commas); returns its id. */
	private static String order(String uid, String addr, String works, String nums) throws Exception {
		// works and nums are parallel comma lists: for example, frame + "," + album with "2,1"
		// orders two frames and one album.
		return post("/Order/add", "user_id", uid, "address_id", addr, "goods_id", works, "num", nums, "pay_id", "1").getString("order_id");
	}

	/** The launcher, once its home page has loaded, switched to the tab of that label. */
	private static JfrMainActivity tab(int label) throws Exception {
		JfrMainActivity main = launchHome();
		LaunchTest.tab(main, label);
		// Idles so the tab switch, and the load it starts, run before the activity is returned.
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	private static Callable<Boolean> groups(final ExpandableListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Polled by waitFor; a missing adapter counts as not yet loaded.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == n;
			}
		};
	}

	private static Callable<Boolean> count(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	private static String footer(PullToRefreshBase<?> lsv) {
		// Takes the pull-to-refresh container's last child, read as a TextView, as its footer.
		return ((TextView) lsv.getChildAt(lsv.getChildCount() - 1)).getText().toString();
	}

	/** Scrolls the list to its end and drags it up past the bottom. */
	private static void pullUp(PullToRefreshBase<? extends AbsListView> lsv) {
		// Selecting the last item first puts the list at its bottom, so the upward drag pulls past
		// the end instead of scrolling.
		lsv.getRefreshableView().setSelection(lsv.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(lsv, lsv.getWidth() / 2, lsv.getHeight() / 2, 0, -lsv.getHeight() / 3, true);
	}

	private static void tap(ListView list, View row) {
		// A zero-length drag at the row's centre, so the list's own touch handling sees a tap.
		drag(list, list.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0, 0, true);
	}
}
