/*
 * Gives the current time as whole seconds; 12345678 ms becomes "12345".
 */
package com.galvetor.utils;

public class AppTools {

	/** 当前时间，unix 秒 */
	public static String getCurretnTime() {
		return System.currentTimeMillis() / 1000 + "";
	}
}
