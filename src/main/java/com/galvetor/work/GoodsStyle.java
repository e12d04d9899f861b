/*
 * Holds one goods style record as public string fields and passes it between Android components as
 * a Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in
 * that same order into a fresh instance.
 */
package com.galvetor.work;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsStyle  implements  Parcelable {
	public String goods_price ;
	public String id ;
	public String name;
	public String pid ;
	public String url;
	public String path;
	public String time ;


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in createFromParcel exactly. Changing one side alone
		// would shift every later field.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(pid);
		dest.writeString(url);
		dest.writeString(path);
		dest.writeString(time);
	}

	public static final Parcelable.Creator<GoodsStyle> CREATOR =
			new Parcelable.Creator<GoodsStyle>() {

				@Override
				public GoodsStyle createFromParcel(Parcel source) {
					GoodsStyle work = new GoodsStyle();
					work.id = source.readString();
					work.name = source.readString();
					work.pid =  source.readString();
					work.url = source.readString();
					work.path =source.readString();
					work.time = source.readString();
					return work;
				}
				@Override
				public GoodsStyle[] newArray(int size) {
					return null;
				}
			};
}
