/*
 * Offers the same two choices as PhotoBackDialog as image views from the dialog_photoback_land
 * layout, forwarding each tap to its own listener. Nothing here dismisses the dialog, so the
 * listener must close it. With no listener set, a tap does nothing.
 */
package com.galvetor.AlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galvetor.jfr.R;

public class PhotoBackLandDialog extends AlertDialog implements View.OnClickListener{
	private ImageView tv_savewrok;
	private ImageView tv_selectphoto;
	public PhotoBackLandDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_photoback_land, null);
		setView(view, 0, 0, 0, 0);

		tv_savewrok = (ImageView) view.findViewById(R.id.tv_savework);
		tv_selectphoto = (ImageView) view.findViewById(R.id.tv_selectphoto);

		tv_savewrok.setOnClickListener(this);
		tv_selectphoto.setOnClickListener(this);
	}

	/**
	 * A separate type from PhotoBackDialog's interface with the same methods, so serving both
	 * dialogs takes an object that implements each interface.
	 */
	public interface OnPhotoBackDialogClickListener {
		public void onReSelectPhotoClick();

		public void onSaveWrokClick();
	}

	/**
	 * Stays null until setOnPhotoBackClickListener is called.
	 */
	private OnPhotoBackDialogClickListener listener;

	@Override
	public void onClick(View v) {
		if (v == tv_savewrok) {
			if (listener != null)
				listener.onSaveWrokClick();
		} else if (v == tv_selectphoto) {
			if (listener != null)
				listener.onReSelectPhotoClick();
		}
	}

	public void setOnPhotoBackClickListener(OnPhotoBackDialogClickListener listener) {
		this.listener = listener;
	}

}
