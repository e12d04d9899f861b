/*
 * Wraps an order-list response whose records stay as org.json objects and are read lazily. iniJson
 * makes empty OrderJson holders, and each needs its object set. After that, a getter reads its key
 * on first use and caches it in a private field. Nested getters wrap sub-objects and arrays (User,
 * Address, detail entries, Goods, ImgType, ImgList) in holders that work the same way, so data is
 * pulled level by level only when asked for. Every read swallows exceptions, so a missing key or a
 * null object gives null, or 0 for the goods count.
 */
package com.galvetor.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListJson extends HTTPBasicJson {

	public OrderJson[] list;

	/**
	 * Makes num holders whose object is still null; each must be given its JSONObject before any
	 * getter is used, or the getters return null or 0. A num of 0 gives an empty array, and a
	 * negative num throws NegativeArraySizeException.
	 */
	public void iniJson(int num) {
		list = new OrderJson[num];
		for (int i = 0; i < num; i++) {
			list[i] = new OrderJson();
		}
	}

	/**
	 * Inner non-static class, so instances need an enclosing OrderListJson, as in iniJson.
	 */
	public class OrderJson {
		/**
		 * Source record for every getter below; the getters only read from it.
		 */
		public JSONObject object;
		private String id;
		private String order_sn;
		// 物品数量
		private int Goods_num;
		// 价格
		private String price;

		private String pay_id;

		private String status;

		private String time;

		private String user_id;

		private String address_id;

		private Detail[] detail;
		private User User;

		private Address Address;

		public String getId() {
			try {
				// TextUtils.isEmpty treats null and "" alike, so an empty value from the JSON is
				// read again on every call rather than cached.
				if (TextUtils.isEmpty(id))
					id = object.getString("id");
			} catch (Exception e) {
			}
			return id;
		}

		public String getOrderSn() {
			try {
				if (TextUtils.isEmpty(order_sn))
					order_sn = object.getString("order_sn");
			} catch (Exception e) {

			}
			return order_sn;
		}

		public String getUser_id() {
			try {
				if (TextUtils.isEmpty(user_id))
					user_id = object.getString("user_id");
			} catch (Exception e) {
			}
			return user_id;
		}

		public String getPay_id() {
			try {
				if (TextUtils.isEmpty(pay_id))
					pay_id = object.getString("pay_id");
			} catch (Exception e) {
			}
			return pay_id;
		}

		public String getAddress_id() {
			try {
				if (TextUtils.isEmpty(address_id))
					address_id = object.getString("address_id");
			} catch (Exception e) {
			}
			return address_id;
		}

		public String getPrice() {
			try {
				if (TextUtils.isEmpty(price))
					price = object.getString("price");
			} catch (Exception e) {
			}
			return price;
		}

		public String getStatus() {
			try {
				if (TextUtils.isEmpty(status))
					status = object.getString("status");
			} catch (Exception e) {
			}
			return status;
		}

		public String getTime() {
			try {
				if (TextUtils.isEmpty(time))
					time = object.getString("time");
			} catch (Exception e) {
			}
			return time;
		}

		public int getGoods_num() {
			try {
				// 0 also means not read yet, so a stored count of 0 or a missing key makes every
				// call query the JSON again; getInt also accepts numeric strings.
				if (Goods_num == 0)
					Goods_num = object.getInt("Goods_num");
			} catch (Exception e) {
			}
			return Goods_num;
		}

		public User getUser() {
			try {
				// The holder is created before the lookup. If "User" is missing or is not an
				// object, the holder is still kept with a null object: later calls return it
				// without retrying, and its getPhone yields null.
				if (User == null) {
					User = new User();
					User.object = object.getJSONObject("User");
				}
			} catch (Exception e) {
			}
			return User;
		}

		public Detail[] getdetails() {

			try {
				// Only a failing getJSONArray leaves detail null so the next call retries. If an
				// element is not an object, the loop stops there: that slot holds a Detail with a
				// null object, later slots stay null, and the array is kept.
				if (detail == null) {
					JSONArray arrys = object.getJSONArray("detail");
					detail = new Detail[arrys.length()];
					for (int i = 0; i < detail.length; i++) {
						detail[i] = new Detail();
						detail[i].object = arrys.getJSONObject(i);
					}
				}
			} catch (Exception e) {
			}
			return detail;
		}

		public Address getAddress() {
			try {
				// As in getUser, a missing "Address" key still leaves a cached holder whose
				// getters return null.
				if (Address == null) {
					Address = new Address();
					Address.object = object.getJSONObject("Address");
				}
			} catch (Exception e) {
			}
			return Address;
		}
	}

	/**
	 * Reads the phone of the order's user object on first use.
	 */
	public class User {
		public JSONObject object;
		private String phone;

		public String getPhone() {
			try {
				if (TextUtils.isEmpty(phone))
					phone = object.getString("phone");
			} catch (Exception e) {
			}
			return phone;
		}
	}

	/**
	 * Wraps one entry of the order's detail array; its fields are cached on first read, as in
	 * OrderJson.
	 */
	public class Detail {
		public JSONObject object;
		private String orderid;
		private String freight_price;
		private String num;
		private String price;

		private ImgList[] ImgList;
		private Goods Goods;

		public String getorderid() {
			try {
				if (TextUtils.isEmpty(orderid))
					orderid = object.getString("orderid");
			} catch (Exception e) {
			}
			return orderid;
		}

		public String getfreight_price() {
			try {
				if (TextUtils.isEmpty(freight_price))
					freight_price = object.getString("freight_price");
			} catch (Exception e) {
			}
			return freight_price;
		}

		public String getnum() {
			try {
				if (TextUtils.isEmpty(num))
					num = object.getString("num");
			} catch (Exception e) {
			}
			return num;
		}

		public String getprice() {
			try {
				if (TextUtils.isEmpty(price))
					price = object.getString("price");
			} catch (Exception e) {
			}
			return price;
		}

		public ImgList[] getImgList() {
			try {
				// Same build-once rule as getdetails: only a missing or non-array "ImgList" leaves
				// the field null for a retry.
				if (ImgList == null) {
					JSONArray arrys = object.getJSONArray("ImgList");
					ImgList = new ImgList[arrys.length()];
					for (int i = 0; i < ImgList.length; i++) {
						ImgList[i] = new ImgList();
						ImgList[i].object = arrys.getJSONObject(i);
					}
				}
			} catch (Exception e) {
			}
			return ImgList;
		}

		public Goods getGoods() {
			try {
				if (Goods == null) {
					Goods = new Goods();
					Goods.object = object.getJSONObject("Goods");
				}
			} catch (Exception e) {
			}
			return Goods;
		}
	}

	/**
	 * Goods data of one detail entry, with its nested "ImgType" object.
	 */
	public class Goods {
		public JSONObject object;
		private String name;
		private String img_type;

		private ImgType ImgType;

		public String getname() {
			try {
				if (TextUtils.isEmpty(name))
					name = object.getString("name");
			} catch (Exception e) {
			}
			return name;
		}

		public String getimg_type() {
			try {
				if (TextUtils.isEmpty(img_type))
					img_type = object.getString("img_type");
			} catch (Exception e) {
			}
			return img_type;
		}

		public ImgType getImgType() {
			try {
				if (ImgType == null) {
					ImgType = new ImgType();
					ImgType.object = object.getJSONObject("ImgType");
				}
			} catch (Exception e) {

			}
			return ImgType;
		}
	}

	/**
	 * Name and goods_price of the goods' ImgType object, read lazily.
	 */
	public class ImgType {
		public JSONObject object;

		private String name;
		private String goods_price;

		public String getname() {
			try {
				if (TextUtils.isEmpty(name))
					name = object.getString("name");
			} catch (Exception e) {
			}
			return name;
		}

		public String getgoods_price() {
			try {
				if (TextUtils.isEmpty(goods_price))
					goods_price = object.getString("goods_price");
			} catch (Exception e) {
			}
			return goods_price;
		}
	}

	/**
	 * One image record from a detail's ImgList array; each field is read as a string on first
	 * access.
	 */
	public class ImgList {
		public JSONObject object;

		private String id;
		private String goods_id;
		private String sort;
		private String path;
		private String time;

		public String getid() {
			try {
				if (TextUtils.isEmpty(id))
					id = object.getString("id");
			} catch (Exception e) {
			}
			return id;
		}

		public String getpath() {
			try {
				if (TextUtils.isEmpty(path))
					path = object.getString("path");
			} catch (Exception e) {
			}
			return path;
		}

		public String getsort() {
			try {
				if (TextUtils.isEmpty(sort))
					sort = object.getString("sort");
			} catch (Exception e) {
			}
			return sort;
		}

		public String getgoods_id() {
			try {
				if (TextUtils.isEmpty(goods_id))
					goods_id = object.getString("goods_id");
			} catch (Exception e) {
			}
			return goods_id;
		}

		public String gettime() {
			try {
				if (TextUtils.isEmpty(time))
					time = object.getString("time");
			} catch (Exception e) {
			}
			return time;
		}
	}

	/**
	 * Address fields of an order, each read from object on first use.
	 */
	public class Address {
		public JSONObject object;
		private String name;
		private String phone;
		private String area_id;
		private String area_name;
		private String address;

		public String getname() {
			try {
				if (TextUtils.isEmpty(name))
					name = object.getString("name");
			} catch (Exception e) {
			}
			return name;
		}

		public String getPhone() {
			try {
				if (TextUtils.isEmpty(phone))
					phone = object.getString("phone");
			} catch (Exception e) {
			}
			return phone;
		}

		public String getarea_id() {
			try {
				if (TextUtils.isEmpty(area_id))
					area_id = object.getString("area_id");
			} catch (Exception e) {
			}
			return area_id;
		}

		public String getaddress() {
			try {
				if (TextUtils.isEmpty(address))
					address = object.getString("address");
			} catch (Exception e) {
			}
			return address;
		}

		public String getarea_name() {
			try {
				if (TextUtils.isEmpty(area_name))
					area_name = object.getString("area_name");
			} catch (Exception e) {
			}
			return area_name;
		}
	}

}
