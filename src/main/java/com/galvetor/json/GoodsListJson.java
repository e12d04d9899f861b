/*
 * Holds a parsed goods-list response; each item turns its image paths into full URLs built from
 * the url string resource.
 */
package com.galvetor.json;

import android.content.Context;

import com.galvetor.jfr.MyApplication;
import com.galvetor.jfr.R;

public class GoodsListJson extends HTTPBasicJson {

	public GoodItem[] list;

	public class GoodItem {

		public String id;
		public String name;
		public String end_time;
		public String set_time;
		public String user_id;
		public String goods_price;
		public String img_type;
		public String time;
		public Images[] imgList;

		public boolean check;
		
		public int reqPics;		//待申请用户图片数

		/**
		 * Returns one URL per image in imgList order, or an empty array when imgList is null or
		 * empty; it uses the application context from MyApplication.
		 */
		public String[] getPicUrls() {
			String[] imgs;
			if (imgList == null || imgList.length == 0) {
				imgs = new String[0];
			} else {
				imgs = new String[imgList.length];
				for (int i = 0; i < imgs.length; i++) {
					imgs[i] = imgList[i].getPicUrl(MyApplication.getInstance().getApplicationContext());
				}
			}
			return imgs;
		}
	}

	public class Images {
		public String id;
		public String path;
		public String sort;

		public String getPicUrl(Context context) {
			String url = context.getString(R.string.url).replace(
					"index.php", "");
			return url + path;
		}
	}

}
