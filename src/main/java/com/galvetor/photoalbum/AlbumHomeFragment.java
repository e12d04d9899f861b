/*
 * Shows the album's home layout and reports the width of its view_album_hear_trans image, which
 * AlbumFragment reads as the cover size.
 */
package com.galvetor.photoalbum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvetor.jfr.R;

public class AlbumHomeFragment extends Fragment {

	private ImageView imv_trans;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imv_trans = (ImageView) getActivity().findViewById(
				R.id.view_album_hear_trans);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.fragment_photo_album_home, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		imv_trans = null;
	}

	/**
	 * Returns 0 before onActivityCreated, after onDestroy, and while the image is not yet laid
	 * out, because getWidth is then 0.
	 */
	public int getRoundPicSize() {
		return imv_trans == null ? 0 : imv_trans.getWidth();
	}

}
