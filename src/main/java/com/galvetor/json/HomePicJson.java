/*
 * Holds a parsed home-page response with a picture list and a type list; each element type builds
 * full URLs from the url resource with "index.php" removed.
 */
package com.galvetor.json;

import android.content.Context;

import com.galvetor.jfr.R;

public class HomePicJson extends HTTPBasicJson {

	public PicJson[] list;
	public TypeJson[] type_list;

	public class TypeJson {
		public String goods_price;
		public String time;
		public String id;
		public String name;
		public String path;
		public String url;

		public String pid;

		public String getPicUrl(Context context) {
			String baseUrl = context.getString(R.string.url).replace(
					"index.php", "");
			return baseUrl + path;
		}

		/**
		 * Same base as getPicUrl, but appends the url field instead of path.
		 */
		public String getUrl(Context context) {
			String baseUrl = context.getString(R.string.url).replace(
					"index.php", "");
			return baseUrl + url;
		}
	}

	public class PicJson {
		public int id;
		public String type;
		public String url;
		public String path;
		public String sort;

		/**
		 * Builds the picture URL the same way as TypeJson.getPicUrl.
		 */
		public String getPicUrl(Context context) {
			String baseUrl = context.getString(R.string.url).replace(
					"index.php", "");
			return baseUrl + path;
		}
	}

}
