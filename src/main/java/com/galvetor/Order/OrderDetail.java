/*
 * Holds one order's buyer, address, price, image-type and time details as plain string fields,
 * plus a path string array, and makes them Parcelable for passing between Android components.
 * writeToParcel writes the twelve strings in a fixed order and then the path array wrapped in a
 * Bundle. CREATOR's createFromParcel reads them back in exactly that order into a fresh instance.
 */
package com.galvetor.Order;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * @项目名称:JFR
 * @描述: 订单详细信息
 */
public class OrderDetail implements Parcelable {

    public String username;
    public String userphone;
    public String area_id;
    public String address;
    public String area_name;
    public String orderid;
    public String freight_price;
    public String num;
    public String price;
    public String name;
    public String img_type;
    public String orderTime;
    public String[] path;

    public OrderDetail() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in createFromParcel field for field; changing
     * one side only shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(userphone);
        dest.writeString(area_id);
        dest.writeString(address);
        dest.writeString(area_name);
        dest.writeString(orderid);
        dest.writeString(freight_price);
        dest.writeString(num);
        dest.writeString(price);
        dest.writeString(name);
        dest.writeString(img_type);
        dest.writeString(orderTime);
        // path travels inside a Bundle under the key "path", so the reader must first take the
        // Bundle and then the array by that same key.
        Bundle b = new Bundle();
        b.putStringArray("path", path);
        dest.writeBundle(b);
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {

        @Override
        public OrderDetail createFromParcel(Parcel source) {
            OrderDetail work = new OrderDetail();
            work.username = source.readString();
            work.userphone = source.readString();
            work.area_id = source.readString();
            work.address = source.readString();
            work.area_name = source.readString();
            work.orderid = source.readString();
            work.freight_price = source.readString();
            work.num = source.readString();
            work.price = source.readString();
            work.name = source.readString();
            work.img_type = source.readString();
            work.orderTime = source.readString();
            Bundle b = source.readBundle();
            work.path = b.getStringArray("path");
            return work;
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return null;
        }
    };
}
