/*
 * Hosts the app's main screen, where four bottom tabs (home, orders, works, self) swap fragments
 * into one container, R.id.framelayout_homepage. Each fragment is created on first use and then
 * reused. The tab that opens first comes from the showview extra of the launching or redelivered
 * intent. The order and works tabs, and address management, need a stored user id; without one, a
 * login notice dialog is shown instead. Every tab handler sets the showHome flag, which decides
 * whether back leaves the app or returns to home.
 */
package com.galvetor.jfr;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvetor.AlertDialog.LoginNoticeDialog;
import com.galvetor.fragment.HomePageFragment;
import com.galvetor.fragment.OrderListFramentLayout;
import com.galvetor.fragment.SelfFrameLayout;
import com.galvetor.fragment.WorkListFrameLayout;
import com.galvetor.user.UserAccount;

public class JfrMainActivity extends YYActivity {

	/**
	 * Tab icons and labels: clearFocus resets all four pairs, and each tab handler then highlights
	 * its own pair.
	 */
	private ImageView imv_home;
	private ImageView imv_order;
	private ImageView imv_work;
	private ImageView imv_self;
	
	private TextView tv_home;
	private TextView tv_order;
	private TextView tv_work;
	private TextView tv_self;
	
	/**
	 * Each fragment instance is kept after it is first created, so switching back to a tab reuses
	 * the same object instead of building a new one.
	 */
	private HomePageFragment mHomepageFragment;
	private OrderListFramentLayout mOrderListFramentLayout;
	private WorkListFrameLayout mWorkListFrament;
	private SelfFrameLayout mSelfFrameLayout;
	
	/**
	 * True only while home was the last tab chosen; onBackPressed reads it to choose between
	 * exiting and going home.
	 */
	private boolean showHome = true;
	private TextView tv_login_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		imv_home = (ImageView) findViewById(R.id.imv_home);
		imv_order = (ImageView) findViewById(R.id.imv_order);
		imv_work = (ImageView) findViewById(R.id.imv_works);
		imv_self = (ImageView) findViewById(R.id.imv_self);
		
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_work = (TextView) findViewById(R.id.tv_works);
		tv_self = (TextView) findViewById(R.id.tv_self);
		
		// Home starts highlighted; iniDispView below may switch to another tab if the intent asks
		// for one.
		tv_home.setTextColor(getResources().getColor(R.color.color_homepage_focus));
		imv_home.setImageResource(R.drawable.ic_homepage_select);
		
		iniDispView(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		iniDispView(intent);
	}
	
	private void iniDispView(Intent intent){
		// Maps showview to a tab: home, order or work. A null or empty value, or any other value
		// (self, for example, has no branch), falls back to home.
		String view = intent.getStringExtra("showview");
		if (TextUtils.isEmpty(view)){
			view = "home";
		}
		
		if (view.equals("home")){
			onHomepageClick(null);
		}else if (view.equals("order")){
			onMyOrderClick(null);
		}else if (view.equals("work")){
			onMyWorksClick(null);
		}else{
			onHomepageClick(null);
		}
	}
	
	private void clearFocus(){
		imv_home.setImageResource(R.drawable.ic_homepage);
		imv_order.setImageResource(R.drawable.ic_myorder);
		imv_work.setImageResource(R.drawable.ic_my_works);
		imv_self.setImageResource(R.drawable.ic_self);
		
		tv_home.setTextColor(getResources().getColor(R.color.color_homepage_normal));
		tv_order.setTextColor(getResources().getColor(R.color.color_homepage_normal));
		tv_work.setTextColor(getResources().getColor(R.color.color_homepage_normal));
		tv_self.setTextColor(getResources().getColor(R.color.color_homepage_normal));
	}
	
	public void onHomepageClick(View v){
		// The isAdded check comes before the highlight update, so if home is already attached the
		// highlight is left as it was.
		showHome = true;
		if (mHomepageFragment != null && mHomepageFragment.isAdded()){
			return;
		}
		
		if (mHomepageFragment == null){
			mHomepageFragment = new HomePageFragment();
		}
		clearFocus();
		tv_home.setTextColor(getResources().getColor(R.color.color_homepage_focus));
		imv_home.setImageResource(R.drawable.ic_homepage_select);
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.framelayout_homepage, mHomepageFragment);
		transaction.commit();
	}

	public void onMyWorksClick(View v){
		// showHome is cleared before the login check, so even when the dialog is shown, a back
		// press goes to onHomepageClick instead of leaving.
		showHome = false;
		if (needLogin()){
			showLoginDialog();
			return;
		}
		
		clearFocus();
		
		tv_work.setTextColor(getResources().getColor(R.color.color_homepage_focus));
		imv_work.setImageResource(R.drawable.ic_my_works_selected);
		
		// The highlight is moved before this check, so tapping an attached tab again still
		// refreshes its icon and label without a new transaction.
		if (mWorkListFrament != null && mWorkListFrament.isAdded()){
			return;
		}
		if (mWorkListFrament == null){
			mWorkListFrament = new WorkListFrameLayout();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.framelayout_homepage, mWorkListFrament);
		transaction.commit();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (needLogin()){
		}
	}

	@Override
	public void onBackPressed() {
		// From home, back runs the default handling and then ends the whole process with
		// System.exit; from any other tab it only switches to home.
		if (showHome){
			super.onBackPressed();
			System.exit(0);
		}else{
			onHomepageClick(null);
		}
	}
	
	public void onMyOrderClick(View v){
		showHome = false;
		if (needLogin()){
			showLoginDialog();
			return;
		}
		
		clearFocus();
		tv_order.setTextColor(getResources().getColor(R.color.color_homepage_focus));
		
		imv_order.setImageResource(R.drawable.ic_myorder_selected);
		
		if (mOrderListFramentLayout != null && mOrderListFramentLayout.isAdded()){
			return;
		}
		if (mOrderListFramentLayout == null){
			mOrderListFramentLayout = new OrderListFramentLayout();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.framelayout_homepage, mOrderListFramentLayout);
		transaction.commit();
	}

	private void showLoginDialog() {
		LoginNoticeDialog dialog = new LoginNoticeDialog(this, this);
		dialog.show();
	}
	
	/**
	 * The user counts as logged out when the stored user id is null or empty; a new UserAccount is
	 * created on every call rather than kept in a field.
	 */
	private boolean needLogin(){
		UserAccount account = new UserAccount();
		String userid = account.getUserId();
		return TextUtils.isEmpty(userid);
	}
	
	public void onSelfClick(View v){
		// Unlike orders and works, the self tab opens without a login check.
		showHome = false;
		clearFocus();
		
		tv_self.setTextColor(getResources().getColor(R.color.color_homepage_focus));
		imv_self.setImageResource(R.drawable.ic_self_selected);
		
		if (mSelfFrameLayout != null && mSelfFrameLayout.isAdded()){
			return;
		}
		if (mSelfFrameLayout == null){
			mSelfFrameLayout = new SelfFrameLayout();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.framelayout_homepage, mSelfFrameLayout);
		transaction.commit();
	}

	public void onAddressManagerClick(View v) {
		if (needLogin()){
			showLoginDialog();
			return;
		}
		
		Intent intent = new Intent(this, AddressListActivity.class);
		startActivity(intent);
	}
	
	public void onExitClick(View v){
		UserAccount account = new UserAccount();
		// Saving an empty id makes needLogin return true from now on; LoginActivity is started on
		// top, and this activity is not finished.
		account.saveUserid("");
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	public void onAboutUsClick(View v){
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://shop.example/aa/Aboutus.html");
		// The clicked view must be a TextView, since its text becomes the page title; the same
		// holds for the two handlers below.
		intent.putExtra("title", ((TextView) v).getText().toString());
		startActivity(intent);
	}
	
	public void onContactUsClick(View v){
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://shop.example/aa/contactus.html");
		intent.putExtra("title", ((TextView) v).getText().toString());
		startActivity(intent);
	}
	
	public void onStatementClick(View v){
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://shop.example/aa/statement.html");
		intent.putExtra("title", ((TextView) v).getText().toString());
		startActivity(intent);
	}

	public void onUserLoginClick(View v) {
		UserAccount userAccount = new UserAccount();
		// Opens login only when no user id is stored; when a user is logged in, the click does
		// nothing.
		if (TextUtils.isEmpty(userAccount.getUserId())){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}
}
