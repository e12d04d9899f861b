/*
 * Checks phone input; matches needs the whole string, so ten digits such as "1390000017" fail.
 */
package com.galvetor.utils;

public class InputTools {

	/** 手机号：1开头的11位数字 */
	public static boolean checkTelFormate(String tel) {
		return tel.matches("1\\d{10}");
	}
}
