/*
 * Login response: the base status fields plus the returned user_id.
 */
package com.galvetor.json;

public class LoginJson extends HTTPBasicJson {

	public String user_id;
}
