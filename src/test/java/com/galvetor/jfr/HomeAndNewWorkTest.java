/*
 * Drives the home screen, the product intro, the new-work form and the style pickers against the
 * stub shop server, checking what each screen shows and which activity it starts with which
 * extras. Some tests change state that the server or the JVM shares. autoAdvance edits the
 * server's carousel entries through reflection, and the offline test moves the http.proxyPort
 * property. Each puts the value back in a finally block so later tests see the normal server. The
 * helpers at the end build the Works extra the screens expect and the pull gesture for the home
 * scroll view.
 */
package com.galvetor.jfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvetor.fragment.IntroduceFragment;
import com.galvetor.homeimg.HomeImgManager;
import com.galvetor.stub.ShopServer;
import com.galvetor.work.Works;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class HomeAndNewWorkTest extends ShopTestBase {

	@Test
	public void homeShowsServerCatalogueRefreshesOnPullAndCarouselOpensWeb() throws Exception {
		final JfrMainActivity main = launchHome();
		HomeImgManager cache = new HomeImgManager();
		// iniPic returning true shows the launch already stored the home data, whose first goods
		// entry and three carousel pictures are checked next.
		assertTrue(cache.iniPic());
		assertEquals("台历", cache.getGoodsPic()[0].name);
		assertEquals(3, cache.getCirclePic().length);
		final IntroduceFragment circle = (IntroduceFragment) main.findViewById(R.id.framelyout_circle);
		final ViewPager pager = (ViewPager) circle.getChildAt(circle.getChildCount() - 1).findViewById(R.id.viewpager);
		final ImageView calendar = (ImageView) main.findViewById(R.id.imv_calendar);
		// the server's pictures (320x240) replace the entry's placeholder and set the carousel's height
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With 320x240 pictures the carousel's height follows their 4:3 ratio; for
				// example, a width of 480 must give a height of 480 * 3 / 4 = 360.
				return calendar.getDrawable().getIntrinsicWidth() == 320 && circle.isShown() && circle.getWidth() > 0
						&& circle.getHeight() == circle.getWidth() * 3 / 4;
			}
		});

		// pull down: the cache is fetched again
		cache.saveHomePagePicInfo(null);
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.refreshscrollview);
		// A 200 px drag, released, is enough to show the refresh header at once, before any reply
		// arrives.
		pull(scroll, 200);
		assertTrue(scroll.isHeaderShow());
		final View progress = main.findViewById(R.id.progressBar1);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The refresh is only over once the header hides and the progress bar is GONE, not merely
		// invisible.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !scroll.isHeaderShow() && progress.getVisibility() == View.GONE;
			}
		});
		assertTrue(new HomeImgManager().iniPic());
		assertTrue(main.findViewById(R.id.imv_photoframe).isShown());

		// each refresh adds the carousel again: the newest one is on top
		ViewPager shown = (ViewPager) circle.getChildAt(circle.getChildCount() - 1).findViewById(R.id.viewpager);
		assertEquals(3, shown.getAdapter().getCount());
		// Carousel pages carry their link as tag; clicking one must open the web screen titled
		// "活动" on that same address.
		shown.findViewWithTag("http://promo.example/index.php/Index/index/id/1").performClick();
		WebActivity web = nextStarted(main, WebActivity.class);
		assertEquals("活动", text(web, R.id.tv_title));
		assertEquals("http://promo.example/index.php/Index/index/id/1", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void carouselAdvancesPageByPageAndStopsOnceLeft() throws Exception {
		// Set before launch so that the first load already sees type "2".
		autoAdvance("2");
		try {
			final JfrMainActivity main = launchHome();
			IntroduceFragment circle = (IntroduceFragment) main.findViewById(R.id.framelyout_circle);
			ViewPager pager = (ViewPager) circle.getChildAt(circle.getChildCount() - 1).findViewById(R.id.viewpager);
			// Each 5 s of idle main-looper time moves the pager exactly one page: page 1 after the
			// first wait, page 2 after the second.
			for (int page = 1; page <= 2; page++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				assertEquals(page, pager.getCurrentItem());
			}
			// Leaving the home tab must stop the advancing: 10 more seconds leave the pager on
			// page 2.
			LaunchTest.tab(main, R.id.tv_self);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(2, pager.getCurrentItem());
		} finally {
			// The carousel list is shared server state, so it goes back to "1" even when an
			// assertion failed.
			autoAdvance("1");
		}
	}

	/** Sets the type of the server's carousel entries; "2" asks the app to advance them by itself. */
	@SuppressWarnings("unchecked")
	private static void autoAdvance(String type) throws Exception {
		// The field is private to ShopServer, so reflection reads it; the cast assumes a list of
		// string-keyed maps, and each map is changed in place so the server's next reply carries
		// the new type.
		Field carousel = ShopServer.class.getDeclaredField("carousel");
		carousel.setAccessible(true);
		for (Map<String, Object> entry : (List<Map<String, Object>>) carousel.get(server))
			entry.put("type", type);
	}

	@Test
	public void entryOpensIntroWithWorkAndUrlAndStartOpensNewWork() throws Exception {
		JfrMainActivity main = launchHome();
		main.findViewById(R.id.imv_photoalbum).performClick();
		final GoodsIntroduceActivity intro = nextStarted(main, GoodsIntroduceActivity.class);
		// The intro receives the entry's product as a Works extra, plus a separate "url" extra for
		// the intro picture of product 2.
		Works work = intro.getIntent().getParcelableExtra("work");
		assertEquals("相册", work.productname);
		assertEquals("2", work.product_id);
		assertEquals("98.00", work.price);
		assertEquals("http://shop.example/Uploads/intro/2.jpg", intro.getIntent().getStringExtra("url"));
		// a picture intro shows in the image view, not the web view
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return intro.findViewById(R.id.imv_introduce).isShown();
			}
		});
		assertEquals(View.GONE, intro.findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, intro.findViewById(R.id.progressBar1).getVisibility());

		// Start passes the same Works on to NewWorkActivity, checked here by its product id.
		tap(intro, "开始制作");
		NewWorkActivity newWork = nextStarted(intro, NewWorkActivity.class);
		assertEquals("2", ((Works) newWork.getIntent().getParcelableExtra("work")).product_id);
	}

	@Test
	public void newWorkRefusesEmptyNameTakesTappedStyleAndStartsPhotos() throws Exception {
		NewWorkActivity newWork = newWork("相册", "2");
		// An album shows no style row; starting with an empty name only toasts and starts nothing.
		assertEquals(View.GONE, newWork.findViewById(R.id.view_product_style).getVisibility());
		tap(newWork, "开始制作");
		waitForToast(newWork.getString(R.string.notice_wrokname_empty));
		assertNull(shadowOf(newWork).getNextStartedActivity());

		TextView styleField = (TextView) newWork.findViewById(R.id.edt_workstyle);
		styleField.performClick();
		// The style field starts ProductStyleActivity for a result; its intent is replayed into a
		// real activity so that the result can be handed back by hand through receiveResult.
		Intent toStyles = shadowOf(newWork).getNextStartedActivityForResult().intent;
		final ProductStyleActivity styles = Robolectric.buildActivity(ProductStyleActivity.class, toStyles).setup().get();
		final GridView grid = (GridView) styles.findViewById(R.id.gridview_style);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two album styles are listed; clicking the second finishes the picker with
				// RESULT_OK, and its name "相册时尚" lands in the field.
				return grid.getChildCount() == 2;
			}
		});
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertTrue(styles.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(styles).getResultCode());
		shadowOf(newWork).receiveResult(toStyles, Activity.RESULT_OK, shadowOf(styles).getResultIntent());
		assertEquals("相册时尚", styleField.getText().toString());

		// With a name and a style set, the Works passed to PhotoActivity carries the name, the
		// style and the product together.
		type(newWork, R.id.edt_work_name, "旅行");
		tap(newWork, "开始制作");
		Intent toPhotos = shadowOf(newWork).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), toPhotos.getComponent().getClassName());
		Works work = toPhotos.getParcelableExtra("work");
		assertEquals("旅行", work.workname);
		assertEquals("相册时尚", work.productStyle);
		assertEquals("相册", work.productname);
	}

	@Test
	public void photoFrameNeedsAStyleFromThePopup() throws Exception {
		NewWorkActivity newWork = newWork("相框", "3");
		// A frame, unlike an album, shows the style row and refuses to start until a style is
		// chosen.
		assertEquals(View.VISIBLE, newWork.findViewById(R.id.view_product_style).getVisibility());
		type(newWork, R.id.edt_work_name, "全家福");
		tap(newWork, "开始制作");
		waitForToast(newWork.getString(R.string.notice_select_style));
		assertNull(shadowOf(newWork).getNextStartedActivity());

		newWork.findViewById(R.id.edt_workstyle).performClick();
		// For a frame the style field opens a popup in the same activity instead of starting a
		// picker, so choosing starts nothing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing an entry closes the popup and writes its text into the style field; the next
		// start passes that text as productStyle.
		byText(popup.getContentView(), newWork.getString(R.string.photo_frame_style3)).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(newWork).getNextStartedActivity());
		assertEquals(newWork.getString(R.string.photo_frame_style3), text(newWork, R.id.edt_workstyle));

		tap(newWork, "开始制作");
		Works work = shadowOf(newWork).getNextStartedActivity().getParcelableExtra("work");
		assertEquals(newWork.getString(R.string.photo_frame_style3), work.productStyle);
	}

	@Test
	public void offlineHomeShowsCacheAndFailedLoadsOfferRetry() throws Exception {
		// The live home reply, without its third type entry, is stored as the cache before the
		// server goes down, so the screen can show only what the cache holds.
		JSONObject home = post("/Index/home");
		home.getJSONArray("type_list").remove(2); // the cached catalogue has no frame
		new HomeImgManager().saveHomePagePicInfo(home.toString());
		// serverDown hands back the proxy port that later brings the server back. The finally
		// block restores it too, so a failure cannot leave later tests offline.
		String port = serverDown();
		try {
			final JfrMainActivity main = Robolectric.buildActivity(JfrMainActivity.class).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return main.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
				}
			});
			assertTrue(main.findViewById(R.id.imv_calendar).isShown());
			// no picture came: the carousel keeps its provisional height, 32% of its width
			View circle = main.findViewById(R.id.framelyout_circle);
			assertTrue(circle.isShown());
			// For example, a width of 480 gives (int) 153.6 = 153.
			assertEquals((int) (circle.getWidth() * 0.32), circle.getHeight());

			// The frame is missing from the cached catalogue, so its entry starts nothing, while
			// the calendar still opens its intro.
			main.findViewById(R.id.imv_photoframe).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
			main.findViewById(R.id.imv_calendar).performClick();
			final GoodsIntroduceActivity intro = nextStarted(main, GoodsIntroduceActivity.class);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return intro.findViewById(R.id.btn_reload).isShown();
				}
			});
			// The style picker is built directly with a calendar work; like the intro, it must
			// show its reload control while the server is down.
			final ProductStyleActivity styles = Robolectric.buildActivity(ProductStyleActivity.class,
					new Intent(main, ProductStyleActivity.class).putExtra("work", work("台历", "1"))).setup().get();
			final View reload = styles.findViewById(R.id.view_reload);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return reload.isShown();
				}
			});

			// Pointing http.proxyPort back at the server restores the network. Each reload control
			// then fetches again: the intro shows its picture, and the picker hides its reload
			// view at once and fills its grid with two styles.
			System.setProperty("http.proxyPort", port);
			intro.findViewById(R.id.btn_reload).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return intro.findViewById(R.id.imv_introduce).isShown();
				}
			});
			reload.performClick();
			assertEquals(View.GONE, reload.getVisibility());
			final GridView grid = (GridView) styles.findViewById(R.id.gridview_style);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return grid.getAdapter().getCount() == 2;
				}
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * Only the product name and id are set; the other Works fields keep their defaults.
	 */
	private static Works work(String product, String id) {
		Works work = new Works();
		work.productname = product;
		work.product_id = id;
		return work;
	}

	/**
	 * Builds NewWorkActivity with the work under the "work" extra, as the intro's start button
	 * does.
	 */
	private static NewWorkActivity newWork(String product, String id) {
		return Robolectric.buildActivity(NewWorkActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewWorkActivity.class).putExtra("work", work(product, id))).setup().get();
	}

	/** Drags down from near the top by dy and lets go. */
	private static void pull(View v, float dy) {
		// Starts at the horizontal centre, 20 px from the top, and moves only vertically.
		drag(v, v.getWidth() / 2f, 20, 0, dy, false);
	}
}
