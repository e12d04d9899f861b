/*
 * Lets the user name a new work and choose its style before photos are added. The Works object
 * arrives as the work extra. For a photo frame, the style comes from a bottom popup with three
 * fixed choices; for any other product, from ProductStyleActivity started for a result.
 * onStartWorkClick checks the inputs, writes the name and style onto the same Works object and
 * passes it on to PhotoActivity.
 */
package com.galvetor.jfr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvetor.utils.AppToastUtils;
import com.galvetor.work.GoodsStyle;
import com.galvetor.work.Works;

public class NewWorkActivity extends Activity {

	private EditText edt_workname;
	private Works work;
	private TextView edt_workstyle;
	private GoodsStyle mGoodsStyle;
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newproduct);
		
		edt_workname = (EditText) findViewById(R.id.edt_work_name);
		edt_workstyle = (TextView) findViewById(R.id.edt_workstyle);
		
		// The work extra is required; the style row is shown only when productname equals
		// Works.style_photoframe.
		work = getIntent().getParcelableExtra("work");
		if (!work.productname.equals(Works.style_photoframe)){
			findViewById(R.id.view_product_style).setVisibility(View.GONE);
		}
	}

	public void onSelectStyleClick(View v){
		
		// The keyboard is hidden first so it does not cover the popup or stay over the next
		// screen.
		hideSystemKeyBoard(this, v);
		
		if (work.productname.equals(Works.style_photoframe)){
			showPhotoFrameStyleWindow(v);
		}else{
			Intent intent = new Intent(this,ProductStyleActivity.class);
			intent.putExtra("work", work);
			startActivityForResult(intent, 0);
		}
	}
	
	public void onStartWorkClick(View v){
		String name = edt_workname.getText().toString();
		String style = edt_workstyle.getText().toString();
		
		// A name is always required, a style only for photo frames; each missing value shows its
		// own toast and stops here.
		if (TextUtils.isEmpty(name)){
			AppToastUtils.showToast(getString(R.string.notice_wrokname_empty));
		}else if (work.productname.equals(Works.style_photoframe) && TextUtils.isEmpty(style)){
			AppToastUtils.showToast(getString(R.string.notice_select_style));
		}else{
			work.workname = name;
			// The style is taken from the text field, so it overwrites whatever the popup handlers
			// stored earlier.
			work.productStyle = style;
			
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("work", work);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// requestCode is not checked, so any RESULT_OK result is read as a GoodsStyle from the
		// style extra, and its name is shown.
		if (resultCode == RESULT_OK){
			mGoodsStyle = data.getParcelableExtra("style");
			edt_workstyle.setText(mGoodsStyle.name);
		}
	}

	public void onBackViewClick(View v){
		finish();
	}

	public void onPhotoFrameStyle1Click(View v){
		edt_workstyle.setText(getString(R.string.photo_frame_style1));
		// popupWindow is non-null only after showPhotoFrameStyleWindow has run, and these three
		// handlers rely on that.
		popupWindow.dismiss();
		
		work.productStyle = getString(R.string.photo_frame_style1);
	}
	
	public void onPhotoFrameStyle2Click(View v){
		edt_workstyle.setText(getString(R.string.photo_frame_style2));
		popupWindow.dismiss();
		
		work.productStyle = getString(R.string.photo_frame_style2);
	}

	public void onPhotoFrameStyle3Click(View v){
		edt_workstyle.setText(getString(R.string.photo_frame_style3));
		popupWindow.dismiss();
		
		work.productStyle = getString(R.string.photo_frame_style3);
	}

	private void showPhotoFrameStyleWindow(View v){
		
		// The popup is built once and reused on later clicks, anchored at the bottom of the window
		// that holds v.
		if (popupWindow == null){
			popupWindow = new PopupWindow(this);
			
			View view = LayoutInflater.from(this).inflate(R.layout.popwindow_photo_frame_style, null);
			popupWindow.setContentView(view);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	public static void hideSystemKeyBoard(Context mcontext, View v) {
		// Uses the window token of v, so any view in the focused window works; flag 0 asks for no
		// special hide behavior.
		InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
