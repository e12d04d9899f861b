/*
 * Exercises the address screens and the upload list under Robolectric against the test server. It
 * covers adding an address with its field checks and the three-level area picker, then refreshing,
 * setting the default, editing and deleting, and showing upload records as they are written to
 * ImageUploadDB. Results from screens opened for a result are passed back by hand with
 * receiveResult. List rows are read only after forcing a layout at a fixed size, because a
 * ListView has no child views until laid out. The area picker is driven through its NumberPickers,
 * found by resource name, and their increment buttons.
 */
package com.galvetor.jfr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.galvetor.AlertDialog.AddressDialog;
import com.galvetor.Image.ImageUploadDB;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AddressAndUploadTest extends ShopTestBase {
	@Test
	public void userAddsAnAddressFromTheSelfPage() throws Exception {
		String uid = loggedInUser("13900000171");
		JfrMainActivity main = Robolectric.buildActivity(JfrMainActivity.class).setup().get();
		LaunchTest.tab(main, R.id.tv_self);
		shadowOf(main.getMainLooper()).idle();
		final AddressListActivity list = nextStarted(tap(main, "收货地址管理"), AddressListActivity.class);
		AddAddressActivity add = nextStarted(tap(list, "新增地址"), AddAddressActivity.class);

		type(add, R.id.edt_addressee, "张三");
		// Ten digits, so the phone check fails first.
		type(add, R.id.edt_tel, "1390000017");
		type(add, R.id.edt_street, "科技园1号");
		tap(add, "保存");
		waitForToast(add.getString(R.string.notice_tel_error));
		type(add, R.id.edt_tel, "13900000171");
		// With a valid phone, an empty name gives the input-error notice; with both filled, the
		// missing area gives the select-area notice.
		type(add, R.id.edt_addressee, "");
		tap(add, "保存");
		waitForToast(add.getString(R.string.notice_register_input_error));
		type(add, R.id.edt_addressee, "张三");
		tap(add, "保存");
		waitForToast(add.getString(R.string.notice_select_addr));

		// The city table is empty: tapping the area downloads it, then the picker opens.
		add.findViewById(R.id.edt_city).performClick();
		final AddressDialog dialog = waitForDialog(AddressDialog.class);
		assertEquals("广东省", picked(dialog, "lsv_provice"));
		// Two steps on the city wheel reach 东莞市.
		step(dialog, "lsv_city");
		step(dialog, "lsv_city");
		assertEquals("东莞市", picked(dialog, "lsv_county")); // a city with no districts is its own
		// After a province step the city and county wheels show 北京市 and 朝阳区.
		step(dialog, "lsv_provice");
		assertEquals("北京市", picked(dialog, "lsv_city"));
		assertEquals("朝阳区", picked(dialog, "lsv_county"));
		// One county step reaches 海淀区; confirming writes province, city and county joined by
		// spaces.
		step(dialog, "lsv_county");
		dialog.findViewById(R.id.btn_changearea).performClick();
		assertEquals("北京市 北京市 海淀区", text(add, R.id.edt_city));
		tap(add, "保存");
		waitForToast("地址已添加");
		waitFor(finished(add));

		// The list started AddAddressActivity for a result; feeding RESULT_OK back is what makes
		// it load the new row.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(rowCount(list, 1));
		View row = rows(list).get(0);
		assertEquals("张三", text(row, R.id.tv_addressee));
		// The row joins the area names and street without spaces, and the only address is marked
		// default.
		assertEquals("北京市北京市海淀区科技园1号", text(row, R.id.tv_pick_up_address));
		assertEquals(list.getString(R.string.address_default), text(row, R.id.tv_set_default_address));
		// The server also holds exactly one address for this user.
		assertEquals(1, post("/Address/list", "user_id", uid).getJSONArray("list").length());
	}

	@Test
	public void listRefreshesSetsDefaultEditsAndDeletes() throws Exception {
		String uid = loggedInUser("13900000172");
		// Created on the server directly, so the list's first load must fetch it.
		post("/Address/add", "user_id", uid, "name", "甲", "phone", "13900000172", "address", "一路1号", "area_id", "4");
		final AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		waitFor(rowCount(list, 1));
		post("/Address/add", "user_id", uid, "name", "乙", "phone", "13900000173", "address", "二路2号", "area_id", "7");
		// The second address appears only after a pull-to-refresh.
		pull(list);
		waitFor(rowCount(list, 2));

		// Making the second row default must flip the labels: row 1 shows the default text and row
		// 0 the set-default action.
		rows(list).get(1).findViewById(R.id.tv_set_default_address).performClick();
		waitForToast("已设为默认地址");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getString(R.string.address_default).equals(text(rows(list).get(1), R.id.tv_set_default_address));
			}
		});
		assertEquals(list.getString(R.string.set_address_default), text(rows(list).get(0), R.id.tv_set_default_address));

		// Edit on a device whose city table was never downloaded: the area picker still opens.
		rows(list).get(0).findViewById(R.id.tv_manage).performClick();
		AddressManageActivity edit = nextStarted(list, AddressManageActivity.class);
		assertEquals("甲", text(edit, R.id.edt_addressee));
		edit.findViewById(R.id.edt_city).performClick();
		AddressDialog dialog = waitForDialog(AddressDialog.class);
		// One city step changes the area; the saved row later reads 广东省广州市天河区 with the street
		// unchanged.
		step(dialog, "lsv_city");
		dialog.findViewById(R.id.btn_changearea).performClick();
		type(edit, R.id.edt_addressee, "丙");
		tap(edit, "保存");
		waitForToast("地址已修改");
		tap(edit, "返回");
		// The edit screen is closed with 返回 and its result is handed to the list by hand so the
		// list reloads.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "丙".equals(text(rows(list).get(0), R.id.tv_addressee));
			}
		});
		assertEquals("广东省广州市天河区一路1号", text(rows(list).get(0), R.id.tv_pick_up_address));

		// Deleting row 1, the current default, leaves one row, and the test expects the server to
		// mark the remaining address as default.
		rows(list).get(1).findViewById(R.id.tv_delete).performClick();
		waitFor(rowCount(list, 1));
		assertEquals("丙", text(rows(list).get(0), R.id.tv_addressee));
		JSONArray left = post("/Address/list", "user_id", uid).getJSONArray("list");
		assertEquals(1, left.length());
		assertEquals("1", left.getJSONObject(0).getString("is_default"));
	}

	@Test
	public void uploadListShowsRecordsAsTheyAreWritten() throws Exception {
		String uid = loggedInUser("13900000901");
		final UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class).setup().get();
		final ListView lsv = (ListView) upload.findViewById(R.id.lsv_uploadlist);
		// The list starts empty before any record exists.
		assertEquals(0, lsv.getAdapter().getCount());
		addPhotos(1, 40, 30);
		ImageUploadDB.getInstance().addUploadRecord(record(Integer.parseInt(uid), "我的台历", 3));
		// A record for user 2 is written too, and the list must still show only the logged-in
		// user's one record.
		ImageUploadDB.getInstance().addUploadRecord(record(2, "别人的相册", 3));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lsv.getAdapter().getCount() == 1;
			}
		});
		layout(lsv);
		assertEquals("我的台历", text(lsv.getChildAt(0), R.id.tv_order_name));
		// Status 3 is shown as 上传中....
		assertEquals("上传中...", text(lsv.getChildAt(0), R.id.tv_order_pic_uploadstatus));

		ContentValues done = new ContentValues();
		done.put(ImageUploadDB.KEY_UPLOADSTATUS, 0);
		// Setting the status to 0 must turn the row's label to 成功.
		ImageUploadDB.getInstance().update(done, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Laid out again on each poll so the rows are rebound to the adapter's current
				// data.
				layout(lsv);
				return "成功".equals(text(lsv.getChildAt(0), R.id.tv_order_pic_uploadstatus));
			}
		});
	}

	private static ContentValues record(int userid, String name, int status) {
		ContentValues cv = new ContentValues();
		cv.put(ImageUploadDB.KEY_USERID, userid);
		cv.put(ImageUploadDB.KEY_ORDERID, 1);
		cv.put(ImageUploadDB.KEY_ORDERNAME, name);
		cv.put(ImageUploadDB.KEY_FILEORDER, 0);
		cv.put(ImageUploadDB.KEY_UPLOADSTATUS, status);
		cv.put(ImageUploadDB.KEY_FILEPATH, gallery.get(0));
		return cv;
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Waits for the latest dialog to be both of the wanted class and showing.
				return type.isInstance(d) && d.isShowing();
			}
		});
		return (T) ShadowDialog.getLatestDialog();
	}

	private static NumberPicker picker(Dialog dialog, String name) {
		// Looks the id up by name in the app package at run time.
		return (NumberPicker) dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", "com.galvetor.jfr"));
	}

	private static String picked(Dialog dialog, String name) {
		NumberPicker p = picker(dialog, name);
		// getValue is an index into the displayed values.
		return p.getDisplayedValues()[p.getValue()];
	}

	/** Taps the picker's next-value button. */
	private static void step(Dialog dialog, String name) {
		// "increment" is the platform NumberPicker's own next button, so clicking it advances the
		// picker as a user tap would.
		picker(dialog, name).findViewById(Resources.getSystem().getIdentifier("increment", "id", "android")).performClick();
	}

	private static ArrayList<View> rows(AddressListActivity list) {
		// The activity holds a PullToRefreshListView; the rows live in the ListView it wraps.
		ListView lsv = ((PullToRefreshListView) list.findViewById(R.id.lsv_address)).getRefreshableView();
		layout(lsv);
		ArrayList<View> rows = new ArrayList<View>();
		for (int i = 0; i < lsv.getChildCount(); i++)
			rows.add(lsv.getChildAt(i));
		return rows;
	}

	private static Callable<Boolean> rowCount(final AddressListActivity list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).size() == n;
			}
		};
	}

	private static void layout(View v) {
		// Exact 480 by 800 pixel specs give the list a fixed size, so it creates child views for
		// the rows that fit.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** Drags the list down past the refresh threshold and lets go. */
	private static void pull(AddressListActivity list) {
		View v = list.findViewById(R.id.lsv_address);
		// The distance is 200 times the screen density, that is 200 dp on any density.
		drag(v, 100, 10, 0, 200 * v.getResources().getDisplayMetrics().density, false);
	}
}
