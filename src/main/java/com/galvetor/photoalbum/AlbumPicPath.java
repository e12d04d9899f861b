/*
 * Builds the external-storage path of an album picture under the app's package folder in
 * PicFolder.
 */
package com.galvetor.photoalbum;

import android.os.Environment;

import com.galvetor.jfr.MyApplication;

public class AlbumPicPath {

	/**
	 * Only builds the string; it neither creates the folder nor checks that the file exists.
	 */
	public synchronized static String getAlbumPicPath(String picsort) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		path += "/" + MyApplication.getInstance().getPackageName()
				+ "/" + "PicFolder/";
		// The file goes inside the folder, e.g. ".../PicFolder/temp_1.jpg".
		path += "temp_" + picsort + ".jpg";
		return path;
	}
}
