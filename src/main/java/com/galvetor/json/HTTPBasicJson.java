/*
 * Base response with code and message; success means code is "200".
 */
package com.galvetor.json;

public class HTTPBasicJson {
	public String code;
	public String msg;
	
	/**
	 * Throws NullPointerException when code is null.
	 */
	public boolean isSucess()
	{
		return code.equals("200");
	}
}
