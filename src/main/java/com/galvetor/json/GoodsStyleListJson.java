/*
 * Holds a parsed goods-style list; each entry builds its picture URL from the url resource.
 */
package com.galvetor.json;

import android.content.Context;

import com.galvetor.jfr.R;

public class GoodsStyleListJson extends HTTPBasicJson {

	public GoodStyleJson[] list;

	public class GoodStyleJson {
		public String id;
		public String goods_price;
		public String time;
		public String name;
		public String path;
		public String url;

		public String pid;

		/**
		 * Strips "index.php" from the resource URL and appends path; a null path appends the text
		 * "null".
		 */
		public String getPicUrl(Context context) {
			String baseUrl = context.getString(R.string.url).replace(
					"index.php", "");
			return baseUrl + path;
		}
	}

}
