package com.galvetor.photoalbum;

import android.os.Environment;

import com.galvetor.jfr.MyApplication;

public class AlbumPicPath {

	public synchronized static String getAlbumPicPath(String picsort) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		path += "/" + MyApplication.getInstance().getPackageName()
				+ "/" + "PicFolder";
		// No separator comes after "PicFolder", so the file name is joined directly, e.g.
		// ".../PicFoldertemp_1.jpg".
		path += "temp_" + picsort + ".jpg";
		return path;
	}
}
