package com.galvetor.jfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.galvetor.AlertDialog.LoginNoticeDialog;
import com.galvetor.AlertDialog.PhotoBackDialog;
import com.galvetor.AlertDialog.PhotoBackLandDialog;
import com.galvetor.Image.ImageViewProcess;
import com.galvetor.calendar.BitmapCreateFactory;
import com.galvetor.fragment.WorkListFrameLayout;
import com.galvetor.homeimg.HomeImgManager;
import com.galvetor.user.UserAccount;
import com.galvetor.utils.BitmapUtils;
import com.galvetor.utils.FileUtils;
import com.galvetor.utils.PhotoLoader;
import com.galvetor.work.Works;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;

public class PhotoAndPreviewTest extends ShopTestBase {

	/** Job 5: too small refused, too few asks for more, the frame takes one, failed processing is told; OK opens the frame preview showing the photo (job 6). */
	@Test
	public void pickingPhotosProcessesThemAndOpensTheProductsPreview() throws Exception {
		// Cells show the newest photo first, so cell 2 is the 400x300 one, which is too small.
		addPhotos(1, 400, 300);
		addPhotos(2, 800, 800);
		PhotoActivity pick = pick(work(Works.style_photoframe, "3", str(R.string.photo_frame_style1)));
		assertEquals(3, grid(pick).getAdapter().getCount());
		assertEquals("可选择1张", title(pick));

		tap(pick, 2);
		waitForToast(str(R.string.notice_pic_size_error));
		ok(pick);
		waitForToast("您还需选择1");
		tap(pick, 1);
		waitForToast("最多只能选择1张照片");
		// Cell 0 is refused because the frame already holds its one photo.
		tap(pick, 0); // refused: the frame is full
		assertEquals("已选1张/可选择1张", title(pick));
		assertEquals(1, strip(pick).getChildCount());

		// a file where the processed photos' folder goes: processing fails and says so
		File blocked = new File(Environment.getExternalStorageDirectory(), pick.getPackageName());
		blocked.getParentFile().mkdirs();
		blocked.createNewFile();
		ok(pick);
		waitForToast(str(R.string.notice_process_file_error));
		assertNull(shadowOf(pick).getNextStartedActivity());
		blocked.delete();
		ok(pick);
		Intent next = waitForStart(pick);
		assertEquals(PhotoFrameActivity.class.getName(), next.getComponent().getClassName());
		PhotoFrameActivity frame = Robolectric.buildActivity(PhotoFrameActivity.class, next).setup().get();
		View photo = frame.findViewById(R.id.imv_photo_frame_style1);
		// The preview's centre must show cell 1's photo, which is gallery entry 1.
		assertColour(colour(gallery.get(1)), pixel(photo, photo.getWidth() / 2, photo.getHeight() / 2));
	}

	/** Job 5's strip: the album takes 20, a removed photo can be picked again, a drag reorders; the album preview (job 6) pages in that order. */
	@Test
	public void stripRemovesAndReordersAndTheAlbumPagesFollowIt() throws Exception {
		// An album takes at most 20 photos, so the 21st tap is refused.
		addPhotos(21, 800, 800);
		PhotoActivity pick = pick(work(Works.style_album, "2", "相册经典"));
		for (int p = 0; p < 21; p++)
			tap(pick, p);
		waitForToast("最多只能选择20张照片");
		assertEquals("已选20张/可选择20张", title(pick));
		assertEquals(20, strip(pick).getChildCount());

		// Removing strip item 0 (gallery 20) leaves gallery 19..1. Tapping cell 0 again adds
		// gallery 20 at the end.
		strip(pick).getChildAt(0).findViewById(R.id.imv_delete).performClick();
		assertEquals("已选19张/可选择20张", title(pick));
		ok(pick);
		waitForToast("您还需选择1");
		tap(pick, 0);
		// Dragging item 0 over item 1 swaps them, giving 18, 19, 17, ..., 1, 20.
		drag(pick, 0, 1);
		ok(pick);
		Intent next = waitForStart(pick);
		String[] chosen = ((Works) next.getParcelableExtra("work")).filepaths;
		assertEquals(gallery.get(18), chosen[0]);
		assertEquals(gallery.get(19), chosen[1]);
		assertEquals(gallery.get(20), chosen[19]);

		ActivityController<PhotoAlbumActivity> shown = Robolectric.buildActivity(PhotoAlbumActivity.class, next).setup();
		PhotoAlbumActivity album = shown.get();
		((ViewPager) album.findViewById(R.id.viewpager_photoalbum)).setCurrentItem(1, false);
		View curl = album.findViewById(R.id.curl);
		idle();
		swipe(curl, -curl.getWidth() / 2);
		assertColour(colour(chosen[1]), pixel(curl, curl.getWidth() / 2, curl.getHeight() / 2));
		shown.pause().stop().destroy();
		// Closing the album preview must not kill the app's process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Job 6's calendar: the cover holds the first photo, turning back shows the next month's; job 8's reselect reopens the pick with the photos chosen. */
	@Test
	public void calendarPagesShowThePhotosAndBackReselects() throws Exception {
		addPhotos(14, 800, 800);
		PhotoActivity pick = pick(work(Works.style_calendar, "1", "台历经典"));
		// A calendar takes 13 photos, so the 14th tap is refused.
		for (int p = 0; p < 14; p++)
			tap(pick, p);
		assertEquals("已选13张/可选择13张", title(pick));
		assertEquals(13, strip(pick).getChildCount());
		ok(pick);
		ActivityController<CalendarActivity> shown = Robolectric.buildActivity(CalendarActivity.class, waitForStart(pick)).setup();
		// 转屏重建预览，应用进程不被结束
		CalendarActivity calendar = shown.recreate().get();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		View view = calendar.findViewById(R.id.calendarView);
		idle();
		// 0.325 lies halfway between the 15% margin and the middle of the view; for example, a
		// width of 800 gives x = 260.
		int x = (int) (view.getWidth() * 0.325), y = view.getHeight() / 2; // middle of the left page, within 15% margins
		// The cover shows cell 0's photo, gallery 13. Swiping right turns back to gallery 12.
		assertColour(colour(gallery.get(13)), pixel(view, x, y));
		swipe(view, view.getWidth() / 2);
		assertColour(colour(gallery.get(12)), pixel(view, x, y));

		tap(calendar, "返回");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PhotoBackLandDialog);
		dialog.findViewById(R.id.tv_selectphoto).performClick();
		PhotoActivity again = nextStarted(calendar, PhotoActivity.class);
		assertEquals("已选13张/可选择13张", title(again));
		assertEquals(13, strip(again).getChildCount());
	}

	/** Job 8: saving asks a logged-out user to log in; logged in, it uploads the work and opens the works tab. */
	@Test
	public void savingFromThePreviewUploadsTheWorkAndOpensTheWorksTab() throws Exception {
		addPhotos(1, 800, 800);
		PhotoActivity pick = pick(work(Works.style_photoframe, "3", str(R.string.photo_frame_style2)));
		tap(pick, 0);
		ok(pick);
		PhotoFrameActivity frame = nextStarted(pick, PhotoFrameActivity.class);
		tap(frame, "返回");
		Dialog back = ShadowDialog.getLatestDialog();
		assertTrue(back instanceof PhotoBackDialog);
		back.findViewById(R.id.tv_savework).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginNoticeDialog);
		ShadowDialog.getLatestDialog().dismiss();

		String uid = loggedInUser("13900000801");
		back.findViewById(R.id.tv_savework).performClick();
		final JfrMainActivity main = nextStarted(frame, JfrMainActivity.class);
		JSONArray works = post("/Goods/list", "user_id", uid, "page", "1").getJSONArray("list");
		assertEquals(1, works.length());
		assertEquals("我的相框", works.getJSONObject(0).getString("name"));
		assertEquals(1, works.getJSONObject(0).getJSONArray("imgList").length());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.framelayout_homepage) instanceof WorkListFrameLayout);
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lsv)).getRefreshableView();
		waitFor(() -> list.getChildCount() > 0
				&& "我的相框".equals(text(list.getChildAt(0), R.id.tv_order_name)));
	}

	/** Albums take a photo turned either way but only beyond the minimum; calendars take the minimum itself, not turned. */
	@Test
	public void photoSizeRulesDependOnTheProduct() throws Exception {
		// Cell 0 is gallery 1 (700x475), which the album refuses. Cell 1 is gallery 0 (480x710),
		// which it takes.
		addPhotos(1, 480, 710);
		addPhotos(1, 700, 475);
		PhotoActivity album = pick(work(Works.style_album, "2", "相册经典"));
		tap(album, 0);
		waitForToast(str(R.string.notice_pic_size_error));
		tap(album, 1);
		assertEquals(1, strip(album).getChildCount());
		assertEquals(gallery.get(0), strip(album).getChildAt(0).findViewById(R.id.imv_delete).getTag());

		PhotoActivity calendar = pick(work(Works.style_calendar, "1", "台历经典"));
		// Of the same two photos, the calendar takes only the 700x475 one.
		tap(calendar, 0, 1);
		assertEquals(1, strip(calendar).getChildCount());
		assertEquals(gallery.get(1), strip(calendar).getChildAt(0).findViewById(R.id.imv_delete).getTag());
	}

	/** An album of 13 photos also writes its cover: processing is over only once all 14 files are written. */
	@Test
	public void albumProcessingEndsOnlyOnceTheCoverIsWritten() throws Exception {
		addPhotos(13, 800, 600);
		Works w = work(Works.style_album, "2", "相册经典");
		w.filepaths = gallery.toArray(new String[0]);
		// Slots 0 to 13 hold the 13 photos' and the cover's file sizes; slot 14 marks that
		// onProcessOver ran.
		final long[] sizes = new long[15];
		new ImageViewProcess().processImage(w, new ImageViewProcess.ProcessListener() {
			public void onProcessFailed() {
			}

			public void onProcessOver() {
				for (int i = 0; i < 14; i++)
					sizes[i] = new File(FileUtils.getAlbumPicPath("" + i)).length();
				sizes[14] = 1;
			}
		});
		waitFor(() -> sizes[14] == 1);
		// After 300 ms the sizes must be unchanged; otherwise a file was still being written when
		// processing reported it was over.
		Thread.sleep(300);
		for (int i = 0; i < 14; i++)
			assertEquals("img" + i, new File(FileUtils.getAlbumPicPath("" + i)).length(), sizes[i]);
	}

	/** On a photo red on the left and blue on the right: rounding clears the corners, flipped too; the mirrored preview shows blue on the left; a scaled load fits the bounds asked; a new file is that file. */
	@Test
	public void pictureHelpersRoundMirrorFitAndCreate() throws Exception {
		Bitmap half = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		half.eraseColor(Color.RED);
		Canvas c = new Canvas(half);
		// Clipping to the right half leaves red on the left and blue on the right.
		c.clipRect(100, 0, 200, 100);
		c.drawColor(Color.BLUE);
		File dir = MyApplication.getInstance().getExternalFilesDir(null), file = new File(dir, "half.png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		half.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Bitmap round = BitmapUtils.toRoundBitmap(half);
		// A transparent corner shows the rounding; after flipping, the top-right corner must be
		// transparent too.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(0, Color.alpha(BitmapUtils.flipBitmapX(round).getPixel(199, 0)));
		// Mirrored, x = 60 lies in the left half and must show blue.
		assertColour(Color.BLUE, PhotoLoader.loadAlbumPhoto(true, file.getPath(), 200, 100).getPixel(60, 50));
		// Bounds of 60x200 are asked for, so the width must come out at 60 or less.
		assertTrue(BitmapUtils.getScareBitmap(file.getPath(), 60, 200).getWidth() <= 60);
		File made = new File(dir, "made.jpg");
		assertTrue(new FileUtils().createNewFile(made));
		assertTrue(made.isFile());
	}

	/** A missing picture gives a blank calendar page and a blank preview, and compressing it fails and keeps the old output. */
	@Test
	public void missingPicturesGiveBlankPagesAndFailedWrites() throws Exception {
		File dir = MyApplication.getInstance().getExternalFilesDir(null), old = new File(dir, "old.jpg");
		String missing = new File(dir, "gone.jpg").getPath();
		// The page size is set to 400x300 before a page is asked for.
		BitmapCreateFactory.ini(400, 300);
		assertNotNull(BitmapCreateFactory.getBitmap(MyApplication.getInstance(), missing, 1));
		// A pixel of 0 is fully transparent, meaning the preview is blank.
		assertEquals(0, PhotoLoader.loadAlbumPhoto(false, missing, 20, 20).getPixel(10, 10));
		old.createNewFile();
		// Compressing a missing source returns false and leaves the existing output file in place.
		assertFalse(BitmapUtils.compressPic(missing, old.getPath(), null));
		assertTrue(old.exists());
	}

	private static String str(int id) {
		return MyApplication.getInstance().getString(id);
	}

	/** The work as NewWorkActivity hands it to PhotoActivity. */
	private static Works work(String product, String productId, String style) {
		Works w = new Works();
		w.userid = new UserAccount().getUserId();
		w.productname = product;
		w.product_id = productId;
		w.workname = "我的" + product;
		w.productStyle = style;
		return w;
	}

	/** The photo screen, after the home page has cached the shop's catalogue as it does before any work starts. */
	private static PhotoActivity pick(Works w) throws Exception {
		final boolean[] cached = new boolean[1];
		new HomeImgManager().updatePicInfo(new HomeImgManager.UpdateHomepageInfoListener() {
			public void onUpdateSucess() {
				cached[0] = true;
			}

			public void onUpdateFailed() {
			}
		});
		waitFor(() -> cached[0]);
		return Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("work", w)).setup().get();
	}

	private static GridView grid(PhotoActivity pick) {
		return (GridView) pick.findViewById(R.id.gridView);
	}

	/** The chosen photos' row of HorizontalListView. */
	private static ViewGroup strip(PhotoActivity pick) {
		return (ViewGroup) ((ViewGroup) pick.findViewById(R.id.gallery)).getChildAt(0);
	}

	private static String title(PhotoActivity pick) {
		return text(pick, R.id.tv_photolist_title);
	}

	/** Taps grid cells; cell p shows gallery.get(size - 1 - p), the newest first. */
	private static void tap(PhotoActivity pick, int... positions) {
		// Items are clicked with a null view. Idling afterwards runs the posted toasts and title
		// updates.
		for (int p : positions)
			grid(pick).performItemClick(null, p, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok(PhotoActivity pick) {
		tap(pick, "完成");
	}

	/** Long press on strip item from, then the finger moves over item to and lifts. */
	private static void drag(PhotoActivity pick, int from, int to) {
		View list = pick.findViewById(R.id.gallery);
		strip(pick).getChildAt(from).performLongClick();
		idle();
		View target = strip(pick).getChildAt(to);
		// x is the target item's centre in the list's coordinates: strip offset plus item left
		// plus half its width, minus the scroll.
		float x = strip(pick).getLeft() + target.getLeft() + target.getWidth() / 2f - list.getScrollX(), y = list.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The move and the lift happen at the same point, 50 ms apart, after the long press has
		// started the drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A horizontal swipe by dx across the middle of the view. */
	private static void swipe(View v, int dx) {
		// Starting dx/2 right of centre keeps the swipe centred; for example, width 800 and dx
		// -400 go from 600 to 200.
		drag(v, v.getWidth() / 2f - dx / 2f, v.getHeight() / 2f, dx, 0, false);
		idle();
	}

	/** Runs the main looper a few frames on, so that layout and posted page updates happen. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static int colour(String path) {
		Bitmap b = BitmapFactory.decodeFile(path);
		// A photo's colour is read at its centre.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** What the view draws at (x, y). */
	private static int pixel(View v, int x, int y) {
		// The view is drawn into a bitmap of its own size, so x and y must lie inside the view.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	private static void assertColour(int expected, int actual) {
		// Each channel may differ by less than 20 to allow small shifts from scaling; alpha is not
		// compared.
		assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
				Math.abs(Color.red(expected) - Color.red(actual)) < 20 && Math.abs(Color.green(expected) - Color.green(actual)) < 20
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 20);
	}
}
