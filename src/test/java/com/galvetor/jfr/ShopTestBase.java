package com.galvetor.jfr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvetor.Address.AddressDBManager;
import com.galvetor.Address.CityDBManager;
import com.galvetor.Image.ImageUploadDB;
import com.galvetor.stub.ShopServer;
import com.galvetor.user.UserAccount;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the stub shop server once, points the JVM at it, and gives the tests a device gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopTestBase {
	protected static ShopServer server;
	/** Image files that the device's gallery (MediaStore) lists, newest last. */
	protected static final List<String> gallery = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		// The static server is started once per JVM and shared by every test class.
		if (server == null) {
			server = new ShopServer(0);
			server.start();
		}
		// Every plain-HTTP HttpURLConnection in the JVM now goes through the stub server, whatever
		// host the URL names. This is set again for each test class, so a port left changed by
		// serverDown is put back here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 was passed to the server, so only getPort tells which free port the OS gave it.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Points the app at a closed port, as if the shop server were down; returns the port to set back. */
	protected static String serverDown() throws IOException {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 picks a free port; closing it at once leaves nothing listening there, so
		// connections are refused. The caller must restore the returned value.
		ServerSocket dead = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		dead.close();
		return port;
	}

	@Before
	public void setUpDevice() throws Exception {
		// The list is static and is read by GalleryProvider, so it is emptied for each test.
		gallery.clear();
		// "media" is the MediaStore authority, so the app's gallery queries reach GalleryProvider
		// instead of a real media database.
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
		// The app's singletons outlive a test's application and databases: each test gets new ones.
		for (Class<?> type : new Class<?>[] { CityDBManager.class, AddressDBManager.class, ImageUploadDB.class }) {
			// Each listed class must keep a static field named exactly "instance"; a rename fails
			// every test here with NoSuchFieldException.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void tearDownImageLoader() {
		// The ImageLoader singleton outlives the test's application; destroying it lets the next
		// test initialise it again.
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the condition holds, letting background work go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// This uses wall-clock time, not Robolectric's clock, because background threads run in
		// real time; the limit is 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Posted main-looper work, including results handed back by background threads, runs
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static <T extends Activity> T nextStarted(Activity from, Class<T> type) throws Exception {
		final android.content.Intent intent = waitForStart(from);
		// An intent with no component ends in a NullPointerException here, not an AssertionError.
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static android.content.Intent waitForStart(final Activity from) throws Exception {
		final android.content.Intent[] started = new android.content.Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the intent off Robolectric's queue, so a second wait returns the
				// activity started after this one.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** The launcher, once its home page has loaded. */
	protected static JfrMainActivity launchHome() throws Exception {
		final JfrMainActivity main = Robolectric.buildActivity(JfrMainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.imv_calendar).isShown();
			}
		});
		return main;
	}

	/** What takes a tap on the first shown view under v with exactly this text: that view or its clickable parent (a title takes none and is passed over). */
	protected static View byText(View v, String text) {
		// Text must match exactly. A matching view with no clickable ancestor returns nothing, so
		// the search goes on among its siblings.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			View tapped = v;
			while (tapped != null && !tapped.isClickable())
				tapped = tapped.getParent() instanceof View ? (View) tapped.getParent() : null;
			if (tapped != null)
				return tapped;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			// A child that is not VISIBLE is skipped with its whole subtree; the view first passed
			// in is never checked.
			View found = child.getVisibility() == View.VISIBLE ? byText(child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the view showing this text, as byText finds it; returns the activity. */
	protected static Activity tap(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("nothing to tap: " + text);
		v.performClick();
		return a;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger put down at (x, y) on the view, moved by (dx, dy) in five steps and lifted, 20 ms apart; with idle, the app runs between the events. */
	protected static void drag(View v, float x, float y, float dx, float dy, boolean idle) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The fraction steps 0, 0.2 … 1.0, and the UP reuses 1.0. With dx = -300 the finger
			// moves 60 px per MOVE and lifts at x - 300, at t + 120 ms.
			float f = Math.min(i, 5) / 5f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x + dx * f, y + dy * f, 0));
			if (idle)
				shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Calls the stub server the way any client does, and returns its JSON reply. */
	protected static JSONObject post(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Params alternate name, value; an odd count throws ArrayIndexOutOfBoundsException. Only
		// values are URL-encoded.
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// The host is never resolved; the proxy settings carry the request to the stub, which sees
		// the full URL. setDoOutput makes this a POST.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://shop.example/index.php" + path).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// This throws IOException on an HTTP error status. A reply that is not a JSON object
		// throws JSONException below.
		InputStream in = conn.getInputStream();
		String reply = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return new JSONObject(reply);
	}

	/** A new user on the server, logged in on the device; returns its id. */
	protected static String loggedInUser(String tel) throws Exception {
		// The stub returns the verification code in "msg". The server is never reset between
		// tests, so each test passes its own phone number.
		String code = post("/User/sendCode", "tel", tel).getString("msg");
		post("/User/register", "tel", tel, "password", "secret1", "code", code);
		String id = post("/User/login", "tel", tel, "password", "secret1").getString("user_id");
		new UserAccount().saveUserid(id);
		return id;
	}

	/** Writes count photos of the given size into the device's gallery. */
	protected static void addPhotos(int count, int width, int height) throws Exception {
		File dir = new File(MyApplication.getInstance().getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The hue moves 37° per photo, so neighbours differ: photo 0 gets hue 0, photo 1 gets
			// 37, photo 10 gets 370 % 360 = 10.
			bitmap.eraseColor(Color.HSVToColor(new float[] { (gallery.size() * 37) % 360, 0.8f, 0.9f }));
			// Numbering follows the gallery size, so names stay unique across calls in one test.
			// Files from earlier tests are overwritten.
			File file = new File(dir, "photo" + gallery.size() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			gallery.add(file.getAbsolutePath());
		}
	}

	/** The device's gallery: lists the image files that the test wrote. */
	public static class GalleryProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			// Projection, selection and sort order are ignored. Rows run newest first, and _ID
			// starts at 1, so three photos give photo2 (3), photo1 (2), photo0 (1).
			for (int i = gallery.size() - 1; i >= 0; i--) {
				cursor.addRow(new Object[] { new File(gallery.get(i)).getName(), i + 1, gallery.get(i) });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			// Every URI is reported as JPEG.
			return "image/jpeg";
		}

		/**
		 * Writes change nothing; the gallery lists only what addPhotos wrote.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
