/*
 * Checks that launch lands on the home tab, that the orders and works tabs show a login dialog to
 * a logged-out user, and that the self tab opens its fragment without one.
 */
package com.galvetor.jfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galvetor.AlertDialog.LoginNoticeDialog;
import com.galvetor.fragment.SelfFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends ShopTestBase {
	@Test
	public void launcherShowsHomeAndAsksLoggedOutUsersToLogIn() throws Exception {
		JfrMainActivity main = launchHome();
		assertEquals(main.getResources().getColor(R.color.color_homepage_focus), ((TextView) main.findViewById(R.id.tv_home)).getCurrentTextColor());

		tab(main, R.id.tv_order);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoginNoticeDialog && dialog.isShowing());
		dialog.dismiss();
		tab(main, R.id.tv_works);
		// Each locked tab shows a fresh dialog rather than reusing the dismissed one.
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

		tab(main, R.id.tv_self);
		// Idling lets the fragment switch run before the container is read.
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.framelayout_homepage) instanceof SelfFrameLayout);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login_status).getVisibility());
	}

	/**
	 * Clicks the label's parent, because the id found belongs to the label; HomeAndNewWorkTest
	 * uses this too.
	 */
	static void tab(JfrMainActivity main, int label) {
		((View) main.findViewById(label).getParent()).performClick();
	}
}
