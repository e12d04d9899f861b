/*
 * Keeps the user id as a string under one key in the "userinfo" preference file via MyPreference;
 * an id never saved reads back as an empty string, not null.
 */
package com.galvetor.user;

import com.galvetor.preference.MyPreference;

/**
 * @Description: 用户帐号信息
 */
public class UserAccount {
    private MyPreference mPreference = new MyPreference();
    private final String KEY_PER_NAME = "userinfo";
    private final String KEY_USERID = "userid";

    public String getUserId() {
        return mPreference.readStringData(KEY_PER_NAME,KEY_USERID);
    }
    public void saveUserid(String userid) {
        mPreference.saveData(KEY_PER_NAME,KEY_USERID,userid);
    }
}
