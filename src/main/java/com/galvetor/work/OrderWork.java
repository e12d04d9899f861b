/*
 * Plain holder for one order's fields, each kept as a string.
 */
package com.galvetor.work;

public class OrderWork {
	public String order_id ;
	public String price;
	public String freight_price;
	public String goods_id;
	public String num;
}
