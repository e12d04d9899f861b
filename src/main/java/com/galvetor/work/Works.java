/*
 * Describes one user work: the product it is for, its local image paths, its upload state and its
 * order references. It passes between components as a Parcelable. getMinWidth and getMinHeight
 * look up the minimum picture size from the product name and, for frames, the style string.
 */
package com.galvetor.work;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvetor.jfr.MyApplication;
import com.galvetor.jfr.R;

public class Works   implements  Parcelable {
    public String workname;
    public int workid ;
    public String addTime ;
    public String userid ;
    //选中状态
    public boolean selected =  false;
    public String  price;
    public String product_id;
    public String goods_id;

    //图片保存地址
    public String [] filepaths ;
    public String productname ;
    public String productStyle ;
    public int orders ;
    //记录图片上传状态。
    public int pic_status ;
    //图片未上传/
    public final static int PIC_UNUPLOAD = 1;
    //图片已上传。
    public final static int PIC_UPLOAD_SUCESS = 2;
 
    /**
     * Each instance, including one rebuilt by CREATOR, starts with orders 1 and PIC_UNUPLOAD.
     * Parceled values then overwrite these.
     */
    public Works(){
    	orders  =1;//设置成1
    	pic_status = PIC_UNUPLOAD;
    
    }
    /**
     * productname must be non-null, and so must productStyle when the product is a frame. Albums
     * and other products need 700. Frames need 530 for style1, 762 for style2 and 506 for any
     * other style. The style names are compared with the app's string resources.
     */
    public   int getMinWidth() {
    	 
    	if (productname.equals(style_album)) {
			return 700;
		} else {

			if (productname.equals(style_photoframe)) {
				if (productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style1)) )
					return 530;
				else if (productStyle.equals(
						MyApplication.getInstance().getString(R.string.photo_frame_style2))) {
					return 762;
				} else
					return 506;
			} else {
				return 700;
			}
		}
    	
	}
    /**
     * Pairs with getMinWidth: style1 is square at 530x530, style2 is 762x506, and other frame
     * styles are 506x762.
     */
    public   int getMinHeight() {
    	
    	if (productname.equals(style_album)) {
			return 475;
		} else {

			if (productname.equals(style_photoframe)) {
				if (productStyle.equals(MyApplication.getInstance().getString(R.string.photo_frame_style1)) )
					return 530;
				else if (productStyle.equals(
						MyApplication.getInstance().getString(R.string.photo_frame_style2))) {
					return 506;
				} else
					return 762;
			} else {
				return 475;
			}
		}
	}

    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror createFromParcel field by field. A new field has to go into
        // both at the same position.
        dest.writeString(workname);
        dest.writeString(addTime);
        dest.writeString(userid);
        dest.writeString(price);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(selected?1:0);
        dest.writeString(product_id);
        dest.writeString(goods_id);
        dest.writeString(productname);
        dest.writeString(productStyle);
        dest.writeInt(orders);
        dest.writeInt(pic_status);
        dest.writeInt(workid);
        dest.writeString(addressid);
        dest.writeString(orderid);
        // filepaths travels inside a Bundle under the key "path". It is written last and read
        // last.
        Bundle b = new Bundle();
        b.putStringArray("path",filepaths);
        
        dest.writeBundle(b );
       
    }
    /**
     * These statics are not final. productname is compared with them by equals in getMinWidth and
     * getMinHeight.
     */
    public  static String style_calendar ="台历";
    public  static String style_album ="相册";
    public  static String style_photoframe ="相框";
    

    
    public  String addressid ;
    public  String orderid ;

    public static final Parcelable.Creator<Works> CREATOR =
            new Parcelable.Creator<Works>() {

                @Override
                public Works createFromParcel(Parcel source) {
                	Works work = new Works();
                	work.workname= source.readString();
                	work.addTime = source.readString();
                	work.userid   =source.readString();
                	work.price    =source.readString();
                	work.selected =source.readInt()==1;
                	work.product_id = source .readString();
                	work.goods_id=source.readString();
                	work.productname= source .readString();
                	work.productStyle = source.readString();
                	work.orders= source.readInt();
                	work.pic_status = source .readInt();
                	work.workid = source.readInt();
                	work.addressid=source.readString();
                	work.orderid=source.readString();
                 
                    // Read last because the Bundle is the last item written.
                    Bundle b  = source.readBundle();
                    work.filepaths = b.getStringArray("path");
                    return work;
                }
                @Override
                public Works[] newArray(int size) {
                    return null;
                }
            };

}
